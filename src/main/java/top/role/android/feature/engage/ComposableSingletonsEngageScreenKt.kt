@file:Suppress("MatchingDeclarationName")

package top.role.android.feature.engage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

/**
 * Stable composable lambdas hoisted out of the section items blocks so Compose can
 * skip recomposition.
 */
object ComposableSingletonsEngageScreenKt {
    /** ComposableSingletons$EngageScreenKt.lambda$-173929452 */
    internal val `lambda_173929452`: @Composable LazyItemScope.() -> Unit = {
        EngageSectionEmpty("\u6682\u65e0\u63a8\u8350\u8c03\u67e5")
    }

    /** ComposableSingletons$EngageScreenKt.lambda$568611215 */
    internal val sectionDivider: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider()
    }

    /** ComposableSingletons$EngageScreenKt.lambda$-291566221 */
    internal val `lambda_291566221`: @Composable LazyItemScope.() -> Unit = {
        EngageSectionEmpty("\u6682\u65e0\u63a8\u8350\u4efb\u52a1")
    }

    /** ComposableSingletons$EngageScreenKt.lambda$333337677 */
    internal val `lambda_333337677`: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider()
    }

    /** ComposableSingletons$EngageScreenKt.lambda$-409202990 */
    internal val `lambda_409202990`: @Composable LazyItemScope.() -> Unit = {
        EngageSectionEmpty("\u6682\u65e0\u63a8\u8350\u5355\u54c1")
    }
}
