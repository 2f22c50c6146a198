/*
 * JNA struct of function pointers for the query-subscriber callback interface. FieldOrder fixes
 * onError, then onUpdate, then uniffiFree, and all three default to null.
 */
package dev.convex.android

import com.sun.jna.Structure

@Structure.FieldOrder("onError", "onUpdate", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceQuerySubscriber(
    @JvmField internal var `onError`: UniffiCallbackInterfaceQuerySubscriberMethod0? = null,
    @JvmField internal var `onUpdate`: UniffiCallbackInterfaceQuerySubscriberMethod1? = null,
    @JvmField internal var `uniffiFree`: UniffiCallbackInterfaceFree? = null,
) : Structure() {
    /**
     * By-value variant, so JNA copies all three pointers rather than passing the table's address.
     */
    class UniffiByValue(
        `onError`: UniffiCallbackInterfaceQuerySubscriberMethod0? = null,
        `onUpdate`: UniffiCallbackInterfaceQuerySubscriberMethod1? = null,
        `uniffiFree`: UniffiCallbackInterfaceFree? = null,
    ): UniffiVTableCallbackInterfaceQuerySubscriber(`onError`,`onUpdate`,`uniffiFree`,), Structure.ByValue

   /**
    * Overwrites all three fields from other, nulls included, so this table ends up matching other
    * exactly.
    */
   internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceQuerySubscriber) {
        `onError` = other.`onError`
        `onUpdate` = other.`onUpdate`
        `uniffiFree` = other.`uniffiFree`
    }

}
