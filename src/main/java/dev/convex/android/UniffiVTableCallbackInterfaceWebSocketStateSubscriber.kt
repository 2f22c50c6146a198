/*
 * JNA struct of function pointers for the websocket-state callback interface. FieldOrder places
 * onStateChange before uniffiFree, and both default to null.
 */
package dev.convex.android

import com.sun.jna.Structure

@Structure.FieldOrder("onStateChange", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceWebSocketStateSubscriber(
    @JvmField internal var `onStateChange`: UniffiCallbackInterfaceWebSocketStateSubscriberMethod0? = null,
    @JvmField internal var `uniffiFree`: UniffiCallbackInterfaceFree? = null,
) : Structure() {
    /**
     * By-value variant that JNA copies into a call instead of passing by address.
     */
    class UniffiByValue(
        `onStateChange`: UniffiCallbackInterfaceWebSocketStateSubscriberMethod0? = null,
        `uniffiFree`: UniffiCallbackInterfaceFree? = null,
    ): UniffiVTableCallbackInterfaceWebSocketStateSubscriber(`onStateChange`,`uniffiFree`,), Structure.ByValue

   /**
    * Copies both pointers from other, replacing whatever this table held, nulls included.
    */
   internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceWebSocketStateSubscriber) {
        `onStateChange` = other.`onStateChange`
        `uniffiFree` = other.`uniffiFree`
    }

}
