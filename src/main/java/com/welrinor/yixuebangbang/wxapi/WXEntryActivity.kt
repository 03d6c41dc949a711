/*
 * Receives the result that WeChat sends back after a share, shows a status message for it, then
 * closes. onCreate loads the result layout, registers with the SDK through regToWx, and passes the
 * launching intent to handleIntent, which calls onResp or onReq on this activity. regToWx must run
 * before handleIntent because api is lateinit. onResp turns the error code into a message, logs
 * the code, shows a toast and finishes.
 */
package com.welrinor.yixuebangbang.wxapi

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.utils.LogUtils
import com.welrinor.yixuebangbang.utils.toast

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Set only in regToWx; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_share_wechat_result)
        regToWx()
        try {
            api.handleIntent(intent, this)
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    private fun regToWx(){
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true)
        api.registerApp("YOUR_WECHAT_APP_ID")
    }

    override fun onResp(resp: BaseResp) {
        // Each listed SDK code picks a fixed message for the share_weixin_result view, and any
        // other code falls through to else.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> findViewById<TextView>(R.id.share_weixin_result).setText("正确返回")
            BaseResp.ErrCode.ERR_AUTH_DENIED -> findViewById<TextView>(R.id.share_weixin_result).setText("认证被否决")
            BaseResp.ErrCode.ERR_COMM -> findViewById<TextView>(R.id.share_weixin_result).setText("一般错误")
            BaseResp.ErrCode.ERR_UNSUPPORT -> findViewById<TextView>(R.id.share_weixin_result).setText("不支持错误")
            BaseResp.ErrCode.ERR_USER_CANCEL -> findViewById<TextView>(R.id.share_weixin_result).setText("用户取消")
            BaseResp.ErrCode.ERR_SENT_FAILED -> findViewById<TextView>(R.id.share_weixin_result).setText("发送失败")
            else -> findViewById<TextView>(R.id.share_weixin_result).setText("其他不可名状的情况")
        }
        LogUtils.d(TAG, "resp.errCode == " + resp.errCode)
        // The toast appears for every code, including cancel and failure, before finish closes the
        // activity.
        toast(this,"分享完成")
        finish()
    }

    override fun onReq(req: BaseReq?) {
        LogUtils.d(TAG, "r11esp.errCode == ")
    }

    companion object{
        private const val TAG = "WXEntryActivity"
    }
}
