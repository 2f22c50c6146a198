/*
 * Mirrors the status struct that native calls fill in: a code byte plus an error buffer.
 */
package dev.convex.android

import com.sun.jna.Structure

/**
 * FieldOrder fixes the native layout as code first, then error_buf, and these names must match the
 * properties below.
 */
@Structure.FieldOrder("code", "error_buf")
internal open class UniffiRustCallStatus : Structure() {
    @JvmField
    var code: Byte = 0

    @JvmField
    var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    class ByValue: UniffiRustCallStatus(), Structure.ByValue

    fun isSuccess(): Boolean {
        return code == 0.toByte()
    }

    fun isError(): Boolean {
        return code == 1.toByte()
    }

    /**
     * A code outside 0–2 makes isSuccess, isError and isPanic all return false.
     */
    fun isPanic(): Boolean {
        return code == 2.toByte()
    }

    companion object {
        fun create(
            code: Byte,
            errorBuf: RustBuffer.ByValue,
        ): UniffiRustCallStatus.ByValue =
            UniffiRustCallStatus.ByValue().also {
                it.code = code
                it.error_buf = errorBuf
            }
    }
}
