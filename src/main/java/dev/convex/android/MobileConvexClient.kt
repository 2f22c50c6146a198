package dev.convex.android

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Lifetime is reference-counted: callCounter starts at 1 for the object itself, each in-flight
 * call adds 1, and whoever brings it to 0 frees the native object through the cleaner.
 */
public open class MobileConvexClient: Disposable, AutoCloseable, MobileConvexClientInterface
{

    @Suppress("UNUSED_PARAMETER")
    /**
     * @suppress
     */
    constructor(noPointer: NoPointer) {
        // With no pointer, the cleaner action does nothing when run, and any method call fails at
        // uniffiClonePointer's non-null assertion.
        this.pointer = null
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    /**
     * @suppress
     */
    constructor(pointer: Pointer) {
        this.pointer = pointer
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    /**
     * Create a Convex mobile client
     *
     * # Arguments
     * * `deployment_url` - The Convex deployment URL
     * * `client_id`      - An identifier for this client
     */
    constructor(`deploymentUrl`: kotlin.String, `clientId`: kotlin.String, `webSocketStateSubscriber`: WebSocketStateSubscriber?) :
        this(
    uniffiRustCall { _status ->
    UniffiLib.INSTANCE.uniffi_convexmobile_fn_constructor_mobileconvexclient_new(
        FfiConverterString.lower(`deploymentUrl`),
        FfiConverterString.lower(`clientId`),
        FfiConverterOptionalTypeWebSocketStateSubscriber.lower(`webSocketStateSubscriber`),_status)
})

    // Null only when built through the NoPointer constructor.
    protected val pointer: Pointer?
    protected val cleanable: UniffiCleaner.Cleanable

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // Starts at 1, not 0, so the object counts as alive until destroy() drops that first
    // reference.
    private val callCounter: AtomicLong = AtomicLong(1L)

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of `1` given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // If calls are still running, the count stays above 0 here, and the last call to
                // finish frees the object instead.
                cleanable.clean()
            }
        }
    }

    // destroy() already lets only one caller through, so repeated or concurrent close() calls
    // release the reference once.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero means destroy() has run and no call holds a reference, so the native object may
            // already be freed.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refusing at Long.MAX_VALUE keeps c + 1 from wrapping to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            // The block gets a fresh clone from uniffiClonePointer, not the stored pointer itself.
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    // Static nested class, so the cleaner action holds no reference to the client.
    private class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        override fun run() {
            // A null pointer means there is nothing to free.
            pointer?.let { ptr ->
                uniffiRustCall { status ->
                    UniffiLib.INSTANCE.uniffi_convexmobile_fn_free_mobileconvexclient(ptr, status)
                }
            }
        }
    }

    // Throws NullPointerException when the client was built with NoPointer.
    fun uniffiClonePointer(): Pointer {
        return uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_convexmobile_fn_clone_mobileconvexclient(pointer!!, status)
        }
    }

    
    /**
     * Runs the named action with the given arguments and returns its result.
     */
    @Throws(ClientException::class) override suspend fun `action`(`name`: kotlin.String, `args`: Map<kotlin.String, kotlin.String>): kotlin.String {
        // callWithPointer holds the count only while the native call starts and returns its
        // future; awaiting that future happens after the count is released.
        return uniffiRustCallAsync(
        callWithPointer {
    UniffiLib.INSTANCE.uniffi_convexmobile_fn_method_mobileconvexclient_action(
        it,
        FfiConverterString.lower(`name`),
        FfiConverterMapStringString.lower(`args`),
        
    )
},
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        // Error FFI converter
        ClientException.ErrorHandler,
    )
    }

    
    /**
     * Runs the named mutation with the given arguments and returns its result.
     */
    @Throws(ClientException::class) override suspend fun `mutation`(`name`: kotlin.String, `args`: Map<kotlin.String, kotlin.String>): kotlin.String {
        return uniffiRustCallAsync(
        callWithPointer {
    UniffiLib.INSTANCE.uniffi_convexmobile_fn_method_mobileconvexclient_mutation(
        it,
        FfiConverterString.lower(`name`),
        FfiConverterMapStringString.lower(`args`),
        
    )
},
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        // Error FFI converter
        ClientException.ErrorHandler,
    )
    }

    
    /**
     * Runs the named query once with the given arguments and returns its result.
     */
    @Throws(ClientException::class) override suspend fun `query`(`name`: kotlin.String, `args`: Map<kotlin.String, kotlin.String>): kotlin.String {
        return uniffiRustCallAsync(
        callWithPointer {
    UniffiLib.INSTANCE.uniffi_convexmobile_fn_method_mobileconvexclient_query(
        it,
        FfiConverterString.lower(`name`),
        FfiConverterMapStringString.lower(`args`),
        
    )
},
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
        // Error FFI converter
        ClientException.ErrorHandler,
    )
    }

    
    /**
     * Sets or clears the auth token used by the client.
     */
    @Throws(ClientException::class) override suspend fun `setAuth`(`token`: kotlin.String?) {
        // Uses the void future functions; the lift returns Unit because no value comes back.
        return uniffiRustCallAsync(
        callWithPointer {
    UniffiLib.INSTANCE.uniffi_convexmobile_fn_method_mobileconvexclient_set_auth(
        it,
        FfiConverterOptionalString.lower(`token`),
        
    )
},
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_free_void(future) },
        // lift function
        { Unit },
        // Error FFI converter
        ClientException.ErrorHandler,
    )
    }

    // Installs or clears, when provider is null, the auth token provider, through the same void
    // future path as setAuth.
    @Throws(ClientException::class) override suspend fun `setAuthCallback`(`provider`: AuthTokenProvider?) {
        return uniffiRustCallAsync(
        callWithPointer {
    UniffiLib.INSTANCE.uniffi_convexmobile_fn_method_mobileconvexclient_set_auth_callback(
        it,
        FfiConverterOptionalTypeAuthTokenProvider.lower(`provider`),
        
    )
},
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_complete_void(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_free_void(future) },
        // lift function
        { Unit },
        // Error FFI converter
        ClientException.ErrorHandler,
    )
    }

    
    /**
     * Subscribes the given subscriber to the named query and returns a handle to the subscription.
     */
    @Throws(ClientException::class) override suspend fun `subscribe`(`name`: kotlin.String, `args`: Map<kotlin.String, kotlin.String>, `subscriber`: QuerySubscriber): SubscriptionHandle {
        // Uses the pointer future functions; the returned native pointer is lifted into a
        // SubscriptionHandle that the caller then owns.
        return uniffiRustCallAsync(
        callWithPointer {
    UniffiLib.INSTANCE.uniffi_convexmobile_fn_method_mobileconvexclient_subscribe(
        it,
        FfiConverterString.lower(`name`),
        FfiConverterMapStringString.lower(`args`),
        FfiConverterTypeQuerySubscriber.lower(`subscriber`),
        
    )
},
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_poll_pointer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_complete_pointer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_convexmobile_rust_future_free_pointer(future) },
        // lift function
        { FfiConverterTypeSubscriptionHandle.lift(it) },
        // Error FFI converter
        ClientException.ErrorHandler,
    )
    }

    

    

     companion object
}
