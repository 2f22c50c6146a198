/*
 * Connects Kotlin WebSocketStateSubscriber objects to the Rust library through a two-entry
 * callback table that register passes to the library. A state change arrives with a handle that is
 * resolved through the handle map. The state is lifted into a WebSocketState and forwarded to the
 * subscriber. Exceptions are reported through the call status, and uniffiFree removes the handle
 * from the map.
 */
package dev.convex.android

import com.sun.jna.Pointer

// Callback Interface: WebSocketStateSubscriber
internal object uniffiCallbackInterfaceWebSocketStateSubscriber {
    internal var vtable =
        UniffiVTableCallbackInterfaceWebSocketStateSubscriber.UniffiByValue(
            onStateChange,
            uniffiFree,
        )

    // Registers the foreign callback with the Rust side.
    // This method is generated for each callback interface.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_convexmobile_fn_init_callback_vtable_websocketstatesubscriber(vtable)
    }

    internal object onStateChange : UniffiCallbackInterfaceWebSocketStateSubscriberMethod0 {
        override fun callback(
            uniffiHandle: Long,
            state: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            // This lookup is outside the try, so a failure here is not caught below.
            val uniffiObj = FfiConverterTypeWebSocketStateSubscriber.handleMap.get(uniffiHandle)
            // The state buffer is decoded by FfiConverterTypeWebSocketState before the subscriber
            // sees it.
            val makeCall = { uniffiObj.onStateChange(FfiConverterTypeWebSocketState.lift(state)) }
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
            FfiConverterTypeWebSocketStateSubscriber.handleMap.remove(handle)
        }
    }
}
