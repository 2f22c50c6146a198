/*
 * Supplies a function that gives every item a null content type.
 */
package top.role.android.feature.discover

private object DiscoverDefaultContentType : (Any) -> Nothing? by { null }
