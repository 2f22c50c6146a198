/*
 * Connects Kotlin QuerySubscriber objects to the Rust library through a table of callbacks. The
 * vtable bundles the error, update and free entry points, and register passes that table to the
 * library. Each incoming call carries a handle that is looked up in
 * FfiConverterTypeQuerySubscriber.handleMap to find the Kotlin object. Its arguments are lifted
 * from RustBuffers and the object's method runs. Exceptions are written to the call status instead
 * of crossing the native boundary, and uniffiFree drops the handle from the map.
 */
package dev.convex.android

import com.sun.jna.Pointer

// Callback Interface: QuerySubscriber
internal object uniffiCallbackInterfaceQuerySubscriber {
    /**
     * Kept in a field so the struct and its callback objects stay strongly reachable while native
     * code can still call them.
     */
    internal var vtable =
        UniffiVTableCallbackInterfaceQuerySubscriber.UniffiByValue(
            onError,
            onUpdate,
            uniffiFree,
        )

    // Registers the foreign callback with the Rust side.
    // This method is generated for each callback interface.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_convexmobile_fn_init_callback_vtable_querysubscriber(vtable)
    }

    internal object onError : UniffiCallbackInterfaceQuerySubscriberMethod0 {
        override fun callback(
            uniffiHandle: Long,
            message: RustBuffer.ByValue,
            value: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            // The lookup runs outside the try below, so a failure here is not turned into a call
            // status.
            val uniffiObj = FfiConverterTypeQuerySubscriber.handleMap.get(uniffiHandle)
            // The message is lifted as a String and value as an optional String, so the subscriber
            // may receive null for value.
            val makeCall =
                {
                    uniffiObj.onError(
                        FfiConverterString.lift(message),
                        FfiConverterOptionalString.lift(value),
                    )
                }
            // The subscriber methods return Unit, so nothing is written to uniffiOutReturn.
            val writeReturn = { _: Unit -> Unit }
            // Unexpected errors are reported back to Rust as a serialized message.
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                uniffiCallStatus.code = 2
                // e.toString() carries the exception class and message, lowered into a RustBuffer
                // that the Rust side can read.
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }

    internal object onUpdate : UniffiCallbackInterfaceQuerySubscriberMethod1 {
        override fun callback(
            uniffiHandle: Long,
            value: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeQuerySubscriber.handleMap.get(uniffiHandle)
            val makeCall = { uniffiObj.onUpdate(FfiConverterString.lift(value)) }
            val writeReturn = { _: Unit -> Unit }
            // Unexpected errors are reported back to Rust as a serialized message.
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }

    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // After removal, later calls that use this handle no longer find the subscriber.
            FfiConverterTypeQuerySubscriber.handleMap.remove(handle)
        }
    }
}
