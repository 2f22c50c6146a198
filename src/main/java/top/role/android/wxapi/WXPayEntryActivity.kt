/*
 * The result Activity that WeChat opens after a payment: the SDK looks it up by this name
 * (<package>.wxapi.WXPayEntryActivity). It hands the intent to the SDK, publishes a pay result on
 * WechatPayResultBus, where the credits, membership and market purchases wait for it, and closes.
 */
package top.role.android.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import top.role.android.core.payment.WechatPayResultBus

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    // The app id of the order is not known here; handling a result intent does not need it.
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, null)
        // An intent that is not a WeChat result is left alone, and the Activity just closes.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) = Unit

    override fun onResp(resp: BaseResp?) {
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WechatPayResultBus.publish(resp.errCode, resp.errStr)
        }
        finish()
    }
}
