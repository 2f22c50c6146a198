package top.role.android.core.model.plaza

import kotlinx.serialization.Serializable

/**
 * The nested profile of a plaza entity card. No caller reads a field of it, so it names none.
 */
@Serializable
class PlazaProfileInfo
