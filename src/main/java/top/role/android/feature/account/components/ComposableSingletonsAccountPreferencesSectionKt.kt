/*
 * Holds four stateless composable lambdas, each showing one fixed Text. Because they are object
 * vals, callers can reuse one instance instead of building a new lambda each time.
 */
package top.role.android.feature.account.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Composable lambdas shared by AccountPreferencesSection: dialog button labels and section titles.
object `ComposableSingletons$AccountPreferencesSectionKt` {

    /**
     * The RowScope receiver fits Row-content slots such as a button's body; it shows the same text
     * as the lambda at 19.
     */
    internal val `lambda$141504020`: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }

    internal val `lambda$-1416011603`: @Composable () -> Unit = {
        Text("\u5916\u89c2")
    }

    internal val `lambda$-667822873`: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }

    internal val `lambda$1744217774`: @Composable () -> Unit = {
        Text("\u6bcf\u5468\u5f00\u59cb\u4e8e")
    }
}
