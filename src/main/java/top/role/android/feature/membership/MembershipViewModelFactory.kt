/*
 * Builds a MembershipViewModel for one space with its repository and WeChat Pay launcher, and
 * throws IllegalArgumentException for any other requested view model class.
 */
package top.role.android.feature.membership

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.core.payment.WechatPayLauncher

class MembershipViewModelFactory(
  private val spaceId: String,
  private val repository: MembershipRepository,
  private val wechatPayLauncher: WechatPayLauncher,
) : ViewModelProvider.Factory {
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    if (!modelClass.isAssignableFrom(MembershipViewModel::class.java)) {
      throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
    // The unchecked cast relies on the assignability check above.
    return MembershipViewModel(spaceId, repository, wechatPayLauncher) as T
  }
}
