package dev.convex.android

import kotlinx.coroutines.Job

internal object uniffiForeignFutureFreeImpl : UniffiForeignFutureFree {
    override fun callback(handle: Long) {
        val handleMap = uniffiForeignFutureHandleMap
        // Freeing also stops any coroutine still running for this handle.
        val job: Job = handleMap.remove(handle)
        // Cancel the job if it hasn't already completed.
        if (!job.isCompleted) {
            job.cancel()
        }
    }
}
