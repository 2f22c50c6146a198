/*
 * JNA struct of function pointers for the token-provider callback interface. FieldOrder places
 * fetchToken before uniffiFree, and both default to null.
 */
package dev.convex.android

import com.sun.jna.Structure

@Structure.FieldOrder("fetchToken", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceAuthTokenProvider(
    @JvmField internal var `fetchToken`: UniffiCallbackInterfaceAuthTokenProviderMethod0? = null,
    @JvmField internal var `uniffiFree`: UniffiCallbackInterfaceFree? = null,
) : Structure() {
    /**
     * By-value variant, so JNA copies the whole table rather than passing its address.
     */
    class UniffiByValue(
        `fetchToken`: UniffiCallbackInterfaceAuthTokenProviderMethod0? = null,
        `uniffiFree`: UniffiCallbackInterfaceFree? = null,
    ): UniffiVTableCallbackInterfaceAuthTokenProvider(`fetchToken`,`uniffiFree`,), Structure.ByValue

   /**
    * Copies both pointers from other into this instance; a null in other becomes null here.
    */
   internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceAuthTokenProvider) {
        `fetchToken` = other.`fetchToken`
        `uniffiFree` = other.`uniffiFree`
    }

}
