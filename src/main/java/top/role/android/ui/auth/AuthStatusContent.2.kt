/*
 * Holds RowScope label lambdas for buttons, each showing one fixed Chinese label; the two relogin
 * lambdas display identical text.
 */
package top.role.android.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private val loginButtonText: @Composable RowScope.() -> Unit = { Text("登录") }

private val recheckButtonText: @Composable RowScope.() -> Unit = { Text("重新检查") }

private val reloginButtonText: @Composable RowScope.() -> Unit = { Text("重新登录") }

private val outlinedReloginButtonText: @Composable RowScope.() -> Unit = { Text("重新登录") }
