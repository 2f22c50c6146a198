package top.role.android.core.model.account

import kotlinx.serialization.Serializable

// 所有字段都带默认值，缺少的字段在反序列化时取默认值
@Serializable
data class CreditPurchasePack(
    val packKey: String = "",
    val title: String = "",
    val amountMinor: Double = 0.0,
    val amountText: String = "",
    val currency: String = "",
    val credits: Double = 0.0,
    val discountRate: String? = null,
    val recommended: Boolean = false,
    val desc: String? = null,
    val isCustom: Boolean = false,
)
