/*
 * Starts a WeChat app payment from server-supplied order fields. launch checks the required IDs,
 * gets a cached IWXAPI, confirms WeChat is installed and sends a PayReq. Every failure comes back
 * as a Result whose message is an error code.
 */
package top.role.android.core.payment

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import top.role.android.core.model.payment.WechatAppPayParams

class WechatPayLauncher(
    context: Context
) {
    /**
     * The application context is kept so that the cached API never holds an Activity.
     */
    private val appContext = context.applicationContext
    private var wxApi: IWXAPI? = null

    /**
     * Failed require and check calls and SDK exceptions all become Result.failure, with codes that
     * match keys in wechatPayDisplayMessage.
     */
    fun launch(params: WechatAppPayParams): Result<Unit> = runCatching {
        require(params.appId.isNotBlank()) { "WECHAT_APP_ID_MISSING" }
        require(params.partnerId.isNotBlank()) { "WECHAT_PARTNER_ID_MISSING" }
        require(params.prepayId.isNotBlank()) { "WECHAT_PREPAY_ID_MISSING" }
        val api = ensureApi(params.appId)
        check(api.isWXAppInstalled) { "WECHAT_NOT_INSTALLED" }
        val request = PayReq().apply {
            appId = params.appId
            partnerId = params.partnerId
            prepayId = params.prepayId
            packageValue = params.packageValue
            nonceStr = params.nonceStr
            timeStamp = params.timeStamp
            sign = params.sign
        }
        // A true return only means the request was dispatched to WeChat, not that payment
        // succeeded.
        check(api.sendReq(request)) { "WECHAT_PAY_REQUEST_REJECTED" }
    }

    private fun ensureApi(appId: String): IWXAPI {
        // The API is created once and reused, so registerApp runs only on the first call, with
        // that call's appId.
        wxApi?.let { return it }
        return WXAPIFactory.createWXAPI(appContext, appId, true).also { api ->
            api.registerApp(appId)
            wxApi = api
        }
    }
}
