/*
 * Keeps each fixed sign-in screen label as a composable lambda created once in an object, so every
 * use shares one instance. Plain lambdas fit label slots; RowScope ones fill row content slots
 * such as button bodies.
 */
package top.role.android.feature.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object ComposableSingletonsSignInScreenKt {
  /**
   * Like every entry here, it reads no state, so it renders the same wherever it is used.
   */
  internal val codeLabel: @Composable () -> Unit = @Composable { Text(text = "验证码") }

  internal val changePhoneText: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "更换手机号")
  }

  internal val passwordLabel: @Composable () -> Unit = @Composable { Text(text = "密码") }

  internal val agreementDialogTitle: @Composable () -> Unit = @Composable { Text(text = "用户协议与隐私政策") }

  internal val userAgreementText: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "用户协议")
  }

  internal val privacyPolicyText: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "隐私政策")
  }

  internal val cancelText: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "取消")
  }

  internal val agreeAndContinueText: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "同意并继续")
  }

  internal val phoneLabel: @Composable () -> Unit = @Composable { Text(text = "手机号") }

  /**
   * The trailing space keeps the country code apart from the typed digits.
   */
  internal val phonePrefix: @Composable () -> Unit = @Composable { Text(text = "+86 ") }
}
