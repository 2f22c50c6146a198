/*
 * Keeps three composable RowScope lambdas, each showing one fixed Text label, and exposes them
 * through getter functions. Because each lambda is stored in a val, the same instance is returned
 * on every call rather than a new one being built. Callers use a getter to get that label's
 * content.
 */
package top.role.android.feature.bounty.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsBountyDetailScreen {
    /**
     * Each name matches its getter below, which returns the field.
     */
    private val retryLabel: @Composable (RowScope.() -> Unit) =
        @Composable() {
            Text("重试")
        }

    private val manageOnWebLabel: @Composable (RowScope.() -> Unit) =
        @Composable() {
            Text("前往网页版管理")
        }

    private val submitOnWebLabel: @Composable (RowScope.() -> Unit) =
        @Composable() {
            Text("前往网页版提交")
        }

    @Suppress("ktlint:standard:function-naming")
    public fun getRetryLabel(): @Composable (RowScope.() -> Unit) = retryLabel

    @Suppress("ktlint:standard:function-naming")
    public fun getManageOnWebLabel(): @Composable (RowScope.() -> Unit) = manageOnWebLabel

    @Suppress("ktlint:standard:function-naming")
    public fun getSubmitOnWebLabel(): @Composable (RowScope.() -> Unit) = submitOnWebLabel
}
