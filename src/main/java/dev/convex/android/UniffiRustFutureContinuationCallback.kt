/*
 * JNA callback that native code invokes with the caller's data value and a poll-result byte.
 */
package dev.convex.android

import com.sun.jna.Callback

fun interface UniffiRustFutureContinuationCallback: Callback {
    @Throws(InternalException::class)
    fun callback(`data`: Long, `pollResult`: Byte)
}
