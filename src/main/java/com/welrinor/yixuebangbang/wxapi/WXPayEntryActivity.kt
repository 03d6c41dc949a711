/*
 * Receives the outcome of a WeChat payment and sends it on to VIPCenterActivity. onCreate loads
 * the result layout, registers through regToWx, then hands the incoming intent to handleIntent,
 * which reports back through onResp. For success, general error and user cancel, onResp starts
 * VIPCenterActivity with a boolean extra whose key names the outcome, turns off the transition
 * animation and finishes. Other codes are only logged and leave this activity open.
 */
package com.welrinor.yixuebangbang.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.me.view.VIPCenterActivity
import com.welrinor.yixuebangbang.utils.LogUtils

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Nullable, and set only in regToWx; the !! calls depend on onCreate running regToWx first.
     */
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weixin_pay_result)
        regToWx()
        try {
            api!!.handleIntent(intent, this)
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }
    
    
    private fun regToWx(){
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        //注册微信支付
        api!!.registerApp("YOUR_WECHAT_APP_ID")
    }

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        LogUtils.i(TAG, resp.toString())
        // The outcome is carried by the extra's key, not its value. Each branch puts true under a
        // different key ("支付完成", "一般错误" or "用户取消"), so the receiver has to check which key is
        // present.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK->{
                val intent = Intent(this,VIPCenterActivity::class.java)
                intent.putExtra("支付完成",true)
                startActivity(intent)
                // Passing 0 for both arguments turns off the enter and exit animation for this
                // switch.
                overridePendingTransition(0,0)
                finish()
            }
            BaseResp.ErrCode.ERR_COMM-> {
                val intent = Intent(this,VIPCenterActivity::class.java)
                intent.putExtra("一般错误",true)
                startActivity(intent)
                overridePendingTransition(0,0)
                finish()
            }
            BaseResp.ErrCode.ERR_USER_CANCEL-> {
                val intent = Intent(this,VIPCenterActivity::class.java)
                intent.putExtra("用户取消",true)
                startActivity(intent)
                overridePendingTransition(0,0)
                finish()
            }
        }
        // Runs after the when for every code, including after finish() in the handled branches,
        // because finish only schedules the activity to close.
        LogUtils.d(TAG, "resp.errCode == " + resp.errCode)
    }

    companion object{
        private const val TAG = "WXPayEntryActivity"
    }
}
