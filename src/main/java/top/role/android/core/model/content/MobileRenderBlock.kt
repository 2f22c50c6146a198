/*
 * Sealed root for render blocks, whose JSON names each concrete subtype in a "kind" field.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("kind")
sealed interface MobileRenderBlock : MobileNodeIdentity
