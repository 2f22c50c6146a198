package top.role.android.core.model.plaza

import kotlinx.serialization.Serializable

// ─────────────────────────────────────────────────────────────────────────────
// MiniEntityCard — compact entity card for the plaza
// ─────────────────────────────────────────────────────────────────────────────

/**
 * A compact entity card used in the plaza.
 *
 * @param id         Entity ID.
 * @param type       Entity type.
 * @param title      Primary display name.
 * @param subtitle   Secondary text.
 * @param entityLabel Optional short label.
 * @param cover      Optional cover image.
 * @param isFollowing Whether the entity is followed.
 * @param tags       Optional tags for display.
 * @param number     Optional numeric value.
 * @param profile    Optional nested profile.
 */
@Serializable
data class MiniEntityCard(
    val id: String,
    val type: String,
    val title: String,
    val subtitle: String,
    val entityLabel: String? = null,
    val cover: String? = null,
    val isFollowing: Boolean? = null,
    val tags: List<String> = emptyList(),
    val number: Double? = null,
    val profile: PlazaProfileInfo? = null,
)
