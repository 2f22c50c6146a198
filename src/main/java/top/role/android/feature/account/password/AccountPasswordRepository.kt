/*
 * Wraps two named Convex actions for the phone account password. Arguments go as string-keyed
 * maps, and each call returns the Result the raw client decodes. No state is kept besides the
 * injected client, so the calls need no set order.
 */
package top.role.android.feature.account.password

import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.account.MobilePasswordResult

/**
 * Account Password Repository
 *
 * Sets up and changes the phone account password through Convex actions.
 */
class AccountPasswordRepository(
    private val convexClient: ConvexMobileClient,
) {
  suspend fun setupPassword(password: String): Result<MobilePasswordResult> {
    // The map key must match the server action's argument name exactly.
    return convexClient.rawClient.action<Result<MobilePasswordResult>>(
        name = "mobile/native/account/password:setupPhonePasswordMobile",
        args = mapOf("password" to password),
    )
  }

  /**
   * Both passwords are sent unchecked; any validation happens on the server.
   */
  suspend fun changePassword(
      currentPassword: String,
      nextPassword: String,
  ): Result<MobilePasswordResult> {
    return convexClient.rawClient.action<Result<MobilePasswordResult>>(
        name = "mobile/native/account/password:changePhonePasswordMobile",
        args = mapOf("currentPassword" to currentPassword, "nextPassword" to nextPassword),
    )
  }
}
