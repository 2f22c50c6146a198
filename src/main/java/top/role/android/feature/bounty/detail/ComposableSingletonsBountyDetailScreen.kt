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
     * The backquoted names must match the getter names below, which return these fields.
     */
    private val `lambda-1466066837`: @Composable (RowScope.() -> Unit) =
        @Composable() {
            Text("重试")
        }

    private val `lambda-349705728`: @Composable (RowScope.() -> Unit) =
        @Composable() {
            Text("前往网页版管理")
        }

    private val `lambda-472609665`: @Composable (RowScope.() -> Unit) =
        @Composable() {
            Text("前往网页版提交")
        }

    @Suppress("ktlint:standard:function-naming")
    public fun `getLambda-1466066837$app`(): @Composable (RowScope.() -> Unit) = `lambda-1466066837`

    @Suppress("ktlint:standard:function-naming")
    public fun `getLambda-349705728$app`(): @Composable (RowScope.() -> Unit) = `lambda-349705728`

    @Suppress("ktlint:standard:function-naming")
    public fun `getLambda-472609665$app`(): @Composable (RowScope.() -> Unit) = `lambda-472609665`
}
