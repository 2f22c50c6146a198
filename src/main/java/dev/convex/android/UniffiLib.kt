/*
 * Binds the native convexmobile library through JNA. Each declared function is matched to an
 * exported symbol of exactly the same name, and its Kotlin parameter and return types decide how
 * JNA marshals the call. The companion's INSTANCE loads the library on first access, runs the
 * contract-version and checksum calls, and then registers the three callback interfaces before any
 * caller gets the instance. Synchronous functions take a UniffiRustCallStatus that the native side
 * fills in. Methods without one return a Long, the same type the rust_future functions take as
 * their handle.
 */
package dev.convex.android

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

// A JNA Library to expose the extern-C FFI definitions.
// This is an implementation detail which will be called internally by the public API.
internal interface UniffiLib : Library {
    /**
     * Both properties use Kotlin's default synchronized lazy, so concurrent first accesses wait
     * for a single run of the initializer. If the initializer throws, the exception reaches that
     * caller, and the next access runs it again, loading the library once more.
     */
    companion object {
        /**
         * The registrations run only after both check calls have returned. They are passed lib
         * directly, because reading INSTANCE from inside this initializer would re-enter it on the
         * same thread.
         */
        internal val INSTANCE: UniffiLib by lazy {
            // Base name given to findLibraryName; Native.load then resolves that function's result
            // on the library search path.
            val componentName = "convexmobile"
            // The contract version and all API checksums are verified once, when the library is loaded.
            Native.load<UniffiLib>(findLibraryName(componentName), UniffiLib::class.java)
                .also { lib: UniffiLib ->
                    uniffiCheckContractApiVersion(lib)
                    uniffiCheckApiChecksums(lib)
                    // Each of the three callback-interface objects receives the loaded library
                    // here, before INSTANCE is returned to any caller.
                    uniffiCallbackInterfaceAuthTokenProvider.register(lib)
                    uniffiCallbackInterfaceQuerySubscriber.register(lib)
                    uniffiCallbackInterfaceWebSocketStateSubscriber.register(lib)
                }
        }
        /**
         * Created independently of INSTANCE, so reading CLEANER neither loads the native library
         * nor runs the checks.
         */
        internal val CLEANER: UniffiCleaner by lazy {
            UniffiCleaner.create()
        }
    }

    /**
     * Clone and free exist for each of the five object types below. Both take the object's native
     * pointer and report failure by filling the status argument rather than by throwing.
     */
    fun uniffi_convexmobile_fn_clone_authtokenprovider(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus
    ): Pointer
    fun uniffi_convexmobile_fn_free_authtokenprovider(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * The boolean argument travels as a Byte. There is no status argument, and the Long result has
     * the handle type the rust_future functions take.
     */
    fun uniffi_convexmobile_fn_method_authtokenprovider_fetch_token(`ptr`: Pointer,
        `forceRefresh`: Byte,
    ): Long
    fun uniffi_convexmobile_fn_clone_mobileconvexclient(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus
    ): Pointer
    fun uniffi_convexmobile_fn_free_mobileconvexclient(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * Name and args cross as RustBuffer.ByValue, so JNA copies the struct itself into the call
     * instead of passing its address.
     */
    fun uniffi_convexmobile_fn_method_mobileconvexclient_action(`ptr`: Pointer,
        `name`: RustBuffer.ByValue,
        `args`: RustBuffer.ByValue,
    ): Long
    fun uniffi_convexmobile_fn_method_mobileconvexclient_mutation(`ptr`: Pointer,
        `name`: RustBuffer.ByValue,
        `args`: RustBuffer.ByValue,
    ): Long
    fun uniffi_convexmobile_fn_method_mobileconvexclient_query(`ptr`: Pointer,
        `name`: RustBuffer.ByValue,
        `args`: RustBuffer.ByValue,
    ): Long
    fun uniffi_convexmobile_fn_method_mobileconvexclient_set_auth(`ptr`: Pointer,
        `token`: RustBuffer.ByValue,
    ): Long
    /**
     * The provider arrives as a serialized buffer, unlike subscribe, which takes its subscriber as
     * a raw Pointer.
     */
    fun uniffi_convexmobile_fn_method_mobileconvexclient_set_auth_callback(`ptr`: Pointer,
        `provider`: RustBuffer.ByValue,
    ): Long
    fun uniffi_convexmobile_fn_method_mobileconvexclient_subscribe(`ptr`: Pointer,
        `name`: RustBuffer.ByValue,
        `args`: RustBuffer.ByValue,
        `subscriber`: Pointer,
    ): Long
    fun uniffi_convexmobile_fn_clone_querysubscriber(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus
    ): Pointer
    fun uniffi_convexmobile_fn_free_querysubscriber(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * Unlike the client methods, the subscriber methods take a status argument and return Unit
     * rather than a Long handle.
     */
    fun uniffi_convexmobile_fn_method_querysubscriber_on_error(`ptr`: Pointer,
        `message`: RustBuffer.ByValue,
        `value`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    fun uniffi_convexmobile_fn_method_querysubscriber_on_update(`ptr`: Pointer,
        `value`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    fun uniffi_convexmobile_fn_clone_subscriptionhandle(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus
    ): Pointer
    fun uniffi_convexmobile_fn_free_subscriptionhandle(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * Cancel is a plain synchronous call; any failure shows up only in the status argument.
     */
    fun uniffi_convexmobile_fn_method_subscriptionhandle_cancel(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    fun uniffi_convexmobile_fn_clone_websocketstatesubscriber(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus
    ): Pointer
    fun uniffi_convexmobile_fn_free_websocketstatesubscriber(`ptr`: Pointer,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    fun uniffi_convexmobile_fn_method_websocketstatesubscriber_on_state_change(`ptr`: Pointer,
        `state`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * All three constructor inputs arrive as buffers, and the result is the new object's Pointer.
     * Errors come back through the status argument.
     */
    fun uniffi_convexmobile_fn_constructor_mobileconvexclient_new(`deploymentUrl`: RustBuffer.ByValue,
        `clientId`: RustBuffer.ByValue,
        `webSocketStateSubscriber`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Pointer
    fun uniffi_convexmobile_fn_func_init_convex_logging(uniffi_out_err: UniffiRustCallStatus
    ): Unit
    fun ffi_convexmobile_rustbuffer_alloc(`size`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    fun ffi_convexmobile_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    fun ffi_convexmobile_rustbuffer_free(`buf`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * The buffer is passed by value, so native code sees a copy. The caller must keep the returned
     * buffer in place of the one it passed in.
     */
    fun ffi_convexmobile_rustbuffer_reserve(`buf`: RustBuffer.ByValue,
        `additional`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    /**
     * Each result type gets the same four functions: poll hands over callback and callbackData,
     * cancel and free end the future, and complete reads the value along with a status. The
     * complete function used must belong to the family whose result type matches the producing
     * method.
     */
    fun ffi_convexmobile_rust_future_poll_u8(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_cancel_u8(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_free_u8(`handle`: Long,
    ): Unit
    /**
     * Unsigned families share the signed Kotlin type of the same width. A u8 result of 255
     * therefore arrives as the Byte -1 and has to be reinterpreted, for example with toUByte().
     */
    fun ffi_convexmobile_rust_future_complete_u8(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte
    fun ffi_convexmobile_rust_future_poll_i8(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_cancel_i8(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_free_i8(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_complete_i8(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte
    fun ffi_convexmobile_rust_future_poll_u16(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_cancel_u16(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_free_u16(`handle`: Long,
    ): Unit
    /**
     * Same width rule: a u16 result of 65535 comes back as the Short -1.
     */
    fun ffi_convexmobile_rust_future_complete_u16(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Short
    fun ffi_convexmobile_rust_future_poll_i16(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_cancel_i16(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_free_i16(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_complete_i16(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Short
    fun ffi_convexmobile_rust_future_poll_u32(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_cancel_u32(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_free_u32(`handle`: Long,
    ): Unit
    /**
     * A u32 result above Int.MAX_VALUE turns negative; for example, 3000000000 comes back as
     * -1294967296.
     */
    fun ffi_convexmobile_rust_future_complete_u32(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Int
    fun ffi_convexmobile_rust_future_poll_i32(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_cancel_i32(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_free_i32(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_complete_i32(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Int
    fun ffi_convexmobile_rust_future_poll_u64(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_cancel_u64(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_free_u64(`handle`: Long,
    ): Unit
    /**
     * u64 also maps to Long, so values at or above 2^63 read as negative.
     */
    fun ffi_convexmobile_rust_future_complete_u64(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    fun ffi_convexmobile_rust_future_poll_i64(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_cancel_i64(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_free_i64(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_complete_i64(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    fun ffi_convexmobile_rust_future_poll_f32(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_cancel_f32(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_free_f32(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_complete_f32(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Float
    fun ffi_convexmobile_rust_future_poll_f64(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_cancel_f64(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_free_f64(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_complete_f64(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Double
    fun ffi_convexmobile_rust_future_poll_pointer(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_cancel_pointer(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_free_pointer(`handle`: Long,
    ): Unit
    /**
     * The result is a raw native Pointer, not wrapped in any object type.
     */
    fun ffi_convexmobile_rust_future_complete_pointer(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Pointer
    fun ffi_convexmobile_rust_future_poll_rust_buffer(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_cancel_rust_buffer(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_free_rust_buffer(`handle`: Long,
    ): Unit
    /**
     * The buffer comes back by value, and from here on the caller holds it.
     */
    fun ffi_convexmobile_rust_future_complete_rust_buffer(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    fun ffi_convexmobile_rust_future_poll_void(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_cancel_void(`handle`: Long,
    ): Unit
    fun ffi_convexmobile_rust_future_free_void(`handle`: Long,
    ): Unit
    /**
     * The void family's complete returns nothing, so its status argument is the only way an error
     * or panic reaches Kotlin.
     */
    fun ffi_convexmobile_rust_future_complete_void(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * These take the vtable Structure by reference, so JNA passes the address of memory backed by
     * the Kotlin object. That memory stays valid only while the object is reachable.
     */
    fun uniffi_convexmobile_fn_init_callback_vtable_authtokenprovider(`vtable`: UniffiVTableCallbackInterfaceAuthTokenProvider,
    ): Unit
    fun uniffi_convexmobile_fn_init_callback_vtable_querysubscriber(`vtable`: UniffiVTableCallbackInterfaceQuerySubscriber,
    ): Unit
    fun uniffi_convexmobile_fn_init_callback_vtable_websocketstatesubscriber(`vtable`: UniffiVTableCallbackInterfaceWebSocketStateSubscriber,
    ): Unit
    /**
     * The thirteen checksum functions match one-to-one the eleven methods, the constructor and the
     * logging function above. None exist for clone, free or the ffi_ helpers, and each takes no
     * arguments and returns a Short.
     */
    fun uniffi_convexmobile_checksum_method_authtokenprovider_fetch_token(

    ): Short
    fun uniffi_convexmobile_checksum_method_mobileconvexclient_action(

    ): Short
    fun uniffi_convexmobile_checksum_method_mobileconvexclient_mutation(

    ): Short
    fun uniffi_convexmobile_checksum_method_mobileconvexclient_query(

    ): Short
    fun uniffi_convexmobile_checksum_method_mobileconvexclient_set_auth(

    ): Short
    fun uniffi_convexmobile_checksum_method_mobileconvexclient_set_auth_callback(

    ): Short
    fun uniffi_convexmobile_checksum_method_mobileconvexclient_subscribe(

    ): Short
    fun uniffi_convexmobile_checksum_method_querysubscriber_on_error(

    ): Short
    fun uniffi_convexmobile_checksum_method_querysubscriber_on_update(

    ): Short
    fun uniffi_convexmobile_checksum_method_subscriptionhandle_cancel(

    ): Short
    fun uniffi_convexmobile_checksum_method_websocketstatesubscriber_on_state_change(

    ): Short
    fun uniffi_convexmobile_checksum_constructor_mobileconvexclient_new(

    ): Short
    fun uniffi_convexmobile_checksum_func_init_convex_logging(

    ): Short
    /**
     * Takes no arguments and, like the checksums, needs no status argument.
     */
    fun ffi_convexmobile_uniffi_contract_version(

    ): Int
}
