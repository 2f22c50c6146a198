/*
 * Supplies the conversation screen's navigation icons as reusable composable lambdas.
 */
package top.role.android.feature.chat.conversation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The AutoMirrored arrow flips in right-to-left layouts, and the second argument is its content
 * description.
 */
val backIconLambda: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }
val groupInfoIconLambda: @Composable () -> Unit = { Icon(Icons.Outlined.Groups, "群聊信息") }
