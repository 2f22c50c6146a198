package top.role.android.feature.note.templates.hint

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas used by the secret hint screen.
 */
object `ComposableSingletons$SecretHintScreenKt` {

	// <editor-fold defaultstate="collapsed" desc="lambda-1">
	internal val `lambda$1384379301`: @Composable () -> Unit = {
		Text("小暗号")
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="lambda-2">
	internal val `lambda$_2011651003`: @Composable () -> Unit = {
		Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回")
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="lambda-3">
	internal val `lambda$_1611942769`: @Composable LazyItemScope.() -> Unit = {
		Text(
			"给未来的自己留一点线索，真实数字存在脑海。",
			color = MaterialTheme.colorScheme.onSurfaceVariant,
			style = MaterialTheme.typography.bodySmall
		)
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="lambda-4">
	internal val `lambda$_2120089475`: @Composable () -> Unit = {
		Text("名称（例如：网易）")
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="lambda-5">
	internal val `lambda$_1869988196`: @Composable () -> Unit = {
		Text("令牌（用户名 / 邮箱，可选）")
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="lambda-6">
	internal val `lambda$1936278615`: @Composable () -> Unit = {
		Text("输入1")
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="lambda-7">
	internal val `lambda$1058859968`: @Composable () -> Unit = {
		Text("输入2")
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="lambda-8">
	internal val `lambda$621286244`: @Composable RowScope.() -> Unit = {
		Text("⇄")
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="lambda-9">
	internal val `lambda$_1653287683`: @Composable LazyItemScope.() -> Unit = {
		Text(
			"首次建立固定开头写入。不要填写真实数字。",
			color = MaterialTheme.colorScheme.onSurfaceVariant,
			style = MaterialTheme.typography.bodySmall
		)
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="lambda-10">
	internal val `lambda$780772428`: @Composable () -> Unit = {
		Text("123456 的记忆点")
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="lambda-11">
	internal val `lambda$_1092441109`: @Composable () -> Unit = {
		Text("12345678 的记忆点")
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="lambda-12">
	internal val `lambda$_369380522`: @Composable () -> Unit = {
		Text("记忆点（选填）")
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="lambda-13">
	internal val `lambda$296960310`: @Composable LazyItemScope.() -> Unit = {
		HorizontalDivider()
	}
	// </editor-fold>
}
