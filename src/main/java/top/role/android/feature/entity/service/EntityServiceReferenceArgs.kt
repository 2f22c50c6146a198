/*
 * Turns a picker selection into a service reference, then into a Convex argument map.
 */
package top.role.android.feature.entity.service

import top.role.android.feature.content.picker.ContentSelection

/**
 * A blank title becomes a null label; url and createdAt stay null.
 */
public fun ContentSelection.toServiceRef(purpose: String): EntityServiceReference =
    EntityServiceReference(
        targetType = type,
        targetId = id,
        label = title.ifBlank { null },
        purpose = purpose,
    )

/**
 * Only targetType is sent untrimmed; other strings are trimmed and left out when blank, and
 * createdAt is never sent.
 */
public fun EntityServiceReference.toConvexArg(): Map<String, Any?> = buildMap {
    put("targetType", targetType)
    targetId?.trim()?.takeIf { it.isNotEmpty() }?.let { put("targetId", it) }
    label?.trim()?.takeIf { it.isNotEmpty() }?.let { put("label", it) }
    purpose?.trim()?.takeIf { it.isNotEmpty() }?.let { put("purpose", it) }
    url?.trim()?.takeIf { it.isNotEmpty() }?.let { put("url", it) }
}
