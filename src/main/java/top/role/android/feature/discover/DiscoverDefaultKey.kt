/*
 * Supplies a function that gives every item a null key.
 */
package top.role.android.feature.discover

private object DiscoverDefaultKey : (Any) -> Nothing? by { null }
