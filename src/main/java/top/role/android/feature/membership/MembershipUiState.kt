/*
 * Holds the membership screen's state: page loading, chosen plan, and payment progress and outcome
 * flags; the defaults describe a page that is still loading.
 */
package top.role.android.feature.membership

import top.role.android.core.model.membership.MobileMembershipPageResponse

data class MembershipUiState(
  val loading: Boolean = true,
  val loadError: String? = null,
  val page: MobileMembershipPageResponse? = null,
  val selectedPlanKey: String? = null,
  val paying: Boolean = false,
  val confirming: Boolean = false,
  val paymentError: String? = null,
  val paymentSuccess: Boolean = false,
)
