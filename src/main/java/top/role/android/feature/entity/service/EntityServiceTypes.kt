/*
 * Defines the service-request type strings and maps each to a display label. Any unrecognised type
 * string is returned unchanged.
 */
package top.role.android.feature.entity.service

object EntityServiceTypes {
    const val ADVICE = "advice"
    const val COLLABORATION = "collaboration"
    const val FEEDBACK = "feedback"
    const val OTHER = "other"
    const val SUPPORT = "support"

    fun label(value: String): String = when (value) {
        SUPPORT -> "支持"
        ADVICE -> "咨询建议"
        FEEDBACK -> "反馈"
        OTHER -> "其他"
        COLLABORATION -> "协作"
        else -> value
    }
}
