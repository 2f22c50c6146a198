/*
 * Carries a purchase failure code, used as the message when none is given.
 */
package top.role.android.feature.membership

class MembershipPurchaseException(
  val code: String,
  override val message: String? = null,
) : Exception(message ?: code)
