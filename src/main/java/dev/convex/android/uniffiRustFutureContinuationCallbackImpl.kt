/*
 * Resumes the coroutine stored under handle data with the Rust poll result, removing its map
 * entry.
 */
package dev.convex.android

import kotlin.coroutines.resume

internal object uniffiRustFutureContinuationCallbackImpl : UniffiRustFutureContinuationCallback {
    override fun callback(
        data: Long,
        pollResult: Byte,
    ) {
        uniffiContinuationHandleMap
            .remove(data)
            .resume(pollResult)
    }
}
