/*
 * The viewer part of an interaction context. No caller reads a field of it, so it names none.
 */
package top.role.android.feature.reading.interaction

import kotlinx.serialization.Serializable

@Serializable
class ContentInteractionViewer
