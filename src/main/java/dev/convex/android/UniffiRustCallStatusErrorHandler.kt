/*
 * Converts a native error buffer into a value of the caller's error type E.
 */
package dev.convex.android

interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E;
}
