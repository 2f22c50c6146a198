/*
 * Part of the stand-in for the app's servers (DESIGN §4): the account area's Convex functions,
 * computed from the caller's "users" document
 * ({id, phone, name?, password?, avatarUrl?, email?, balance?}).
 */
package top.role.backend.functions

import kotlinx.serialization.json.JsonObject
import top.role.backend.FunctionRegistry
import top.role.backend.double
import top.role.backend.jsonOf
import top.role.backend.string

fun registerAccountFunctions(functions: FunctionRegistry) {
    // MobileAccountHome {ok, balance, accountProfile: MobileAccountProfile}; no caller -> APP_NOT_AUTHENTICATED.
    functions.query("mobile/native/account/get:getMobileAccountHome") { call ->
        accountHome(call.requireUser())
    }
}

internal fun accountHome(user: JsonObject): JsonObject {
    val phone = user.string("phone").orEmpty()
    val hasPassword = !user.string("password").isNullOrEmpty()
    return jsonOf(
        "ok" to true,
        "balance" to (user.double("balance") ?: 0.0),
        "accountProfile" to jsonOf(
            "name" to user.string("name").orEmpty(),
            "avatarUrl" to user.string("avatarUrl").orEmpty(),
            "phone" to if (phone.length == 11) phone.take(3) + "****" + phone.takeLast(4) else phone,
            "email" to user.string("email").orEmpty(),
            "hasPassword" to hasPassword,
            "passwordTip" to if (hasPassword) "已设置登录密码，可使用手机号和密码登录" else "尚未设置登录密码，设置后可使用手机号和密码登录",
        ),
    )
}
