/*
 * Lists VIP packages in a grid, preselects the six-month one and pays for the chosen package
 * through WeChat. initData asks the view model for packages, and dataObserver feeds them to
 * VIPGoodAdapter. Tapping a grid item selects it through the view model and refreshes the price
 * and type summary. The confirm button either opens login or calls confirmPay, and the view model
 * then emits a WechatPayRsp that weChatPay stores and sends to WeChat. Result flags arriving in
 * onNewIntent trigger a query by prepayid, and a successful query refreshes user info, updates
 * UserContext and closes the screen.
 */
package com.welrinor.yixuebangbang.me.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.account.view.LoginRegistActivity
import com.welrinor.yixuebangbang.component.widgets.WrappingGridView
import com.welrinor.yixuebangbang.me.data.VipPackage
import com.welrinor.yixuebangbang.me.data.VipType
import com.welrinor.yixuebangbang.me.data.WechatPayRsp
import com.welrinor.yixuebangbang.me.vm.VIPCenterViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.LogUtils
import com.welrinor.yixuebangbang.utils.toast
import kotlin.LazyThreadSafetyMode

class VIPCenterActivity : LifecycleActivity<VIPCenterViewModel>() {

    companion object {
        private const val TAG = "VIPCenterActivity"
    }

    override fun onBackPressed() {
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_center
    }

    override fun getLoadContentLayoutId(): Int {
        return android.R.id.content
    }

    /**
     * The adapter is attached before listeners are wired, so the grid already has its adapter when
     * the package list arrives.
     */
    override fun initView() {
        super.initView()
        initVipAdapter()
        initEvent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Each branch only acts when buyVIPServiceResponse is set, that is, after weChatPay ran in
        // this instance, so these extras are ignored if no payment was started here.
        if (intent!!.getBooleanExtra("支付完成", false)) {
            if (null != buyVIPServiceResponse) {
                getWXPayResult()
            }
        }

        if (intent.getBooleanExtra("用户取消", false)) {
            if (null != buyVIPServiceResponse) {
                toast(this, "支付取消")
            }
        }

        if (intent.getBooleanExtra("一般错误", false)) {
            if (null != buyVIPServiceResponse) {
                toast(this, "一般错误")
            }
        }
    }

    override fun initData() {
        super.initData()

        // The result is delivered through vipGoodList, which dataObserver handles.
        mViewModel.getAllVip()
    }

    private fun initEvent() {
        findViewById<Button>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.weichatPayContent).setOnClickListener {
            // Pay type 1 is the only one offered, and both the row and its checkbox select it; the
            // payType observer then ticks the checkbox.
            mViewModel.checkPayType(1)
        }
        findViewById<CheckBox>(R.id.weichatPayCheck).setOnClickListener {
            mViewModel.checkPayType(1)
        }

        findViewById<Button>(R.id.payConfirmBtn).setOnClickListener {
            val user = UserContext.instance.mUser
            user?.let {
                // An id of -1 sends the user to LoginRegistActivity with request code 1 instead of
                // paying; when mUser is null the tap does nothing.
                if (user.id == -1) {
                    startActivityForResult(Intent().apply {
                        putExtra("loginRegistType", 1)
                        setClass(this@VIPCenterActivity, LoginRegistActivity::class.java)
                    }, 1)
                } else {
                    mViewModel.confirmPay()
                }
            }
        }

    }

    override fun dataObserver() {
        // Each new list replaces the adapter data, resets the pay type to 1 and auto-selects the
        // first package with valid_months == 6; for months [1, 6, 12] the target is index 1. With
        // no six-month package nothing is selected and the summary texts stay as they were.
        mViewModel.vipGoodList.observe(this) {
            vipGoodAdapter.setNewInstance(it)
            mViewModel.checkPayType(1)

            var target = -1
            for ((ix, s) in it.withIndex()) {
                if (s.valid_months == 6) {
                    target = ix
                    break
                }
            }
            if (target >= 0) {
                mViewModel.onClickVip(target)
                vipGoodAdapter.notifyDataSetChanged()

                // This early return also skips showSuccess below.
                if (mViewModel.selectedVipPackage == null) {
                    return@observe
                }

                findViewById<TextView>(R.id.confirmPriceText).text =
                    handlePrice(mViewModel.selectedVipPackage!!.price)
                findViewById<TextView>(R.id.vipTypeText).text = monthDesc(mViewModel.selectedVipPackage!!.valid_months,mViewModel.selectedVipPackage!!.vip_type)
            }

            showSuccess()
        }


        // 支付方式观察者
        mViewModel.payType.observe(this) {
            findViewById<CheckBox>(R.id.weichatPayCheck).isChecked = (it == 1)
        }

        // 用微信支付 观察者
        mViewModel.buyVipUseWX.observe(this) {
            LogUtils.i(TAG, it.toString())

            weChatPay(it)
        }

        // 查询微信支付情况
        mViewModel.chechWXPurchase.observe(this) {
            // Only pay_res 0 counts as success and leads to a user info refresh; any other value
            // shows a failure toast. The loading dialog is dismissed in both cases.
            if (it.pay_res == 0) {
                toast(this@VIPCenterActivity, "支付成功")
                updateUserInfo()
            } else {
                toast(this@VIPCenterActivity, "获取支付结果失败")
            }
            hideLoadingDialog()
        }

        // 用户信息观察者
        mViewModel.userInfoResult.observe(this) {
            // A response without a user is ignored; otherwise the cached user is replaced and the
            // screen closes.
            if (it.user == null) {
                return@observe
            } else {
                UserContext.instance.updateUser(it.user!!)
                onBackPressed()
            }
        }

    }

    private fun initVipAdapter() {
        findViewById<WrappingGridView>(R.id.vipGoodGridView).adapter =
            vipGoodAdapter
    }

    inner class VIPGoodAdapter(context: Context) : BaseAdapter() {
        var list: List<VipPackage> = mutableListOf()
        var context: Context? = context

        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled convertView is reused, and every visibility and text below is set on each
            // call, so leftover state from another row is overwritten.
            val view = convertView ?: layoutInflater.inflate(
                R.layout.item_vip_good, parent, false
            )
            val vipItemMouth = view.findViewById<View>(R.id.vipItemMouth)
            val vipItemTitle = view.findViewById<TextView>(R.id.vipItemTitle)
            val payPriceText = view.findViewById<TextView>(R.id.payPriceText)
            val buyButton = view.findViewById<TextView>(R.id.buyButton)
            val buyButton1 = view.findViewById<TextView>(R.id.buyButton1)
            val vipBackground = view.findViewById<View>(R.id.vipBackground)
            val vipBackground1 = view.findViewById<View>(R.id.vipBackground1)
            val vipCheck = view.findViewById<View>(R.id.vipCheck)
            val vipUncheck = view.findViewById<View>(R.id.vipUncheck)

            val vp = list[position]


            // The listener is reassigned on each bind so it captures the current position.
            // notifyDataSetChanged redraws every row so the selected and unselected styles follow
            // isSelected.
            vipItemMouth.setOnClickListener {
                mViewModel.onClickVip(position)
                notifyDataSetChanged()

                if (mViewModel.selectedVipPackage == null) {
                    return@setOnClickListener
                }

                findViewById<TextView>(R.id.confirmPriceText).text =
                    handlePrice(mViewModel.selectedVipPackage!!.price)
                findViewById<TextView>(R.id.vipTypeText).text = monthDesc(mViewModel.selectedVipPackage!!.valid_months,mViewModel.selectedVipPackage!!.vip_type)

            }

            // Selected rows show buyButton1, vipBackground and vipCheck; unselected rows show the
            // other member of each pair.
            if (vp.isSelected) {
                buyButton1.visibility = View.VISIBLE
                buyButton.visibility = View.GONE

                vipBackground.visibility = View.VISIBLE
                vipBackground1.visibility = View.GONE
                vipCheck.visibility = View.VISIBLE
                vipUncheck.visibility = View.GONE
            } else {
                buyButton1.visibility = View.GONE
                buyButton.visibility = View.VISIBLE

                vipBackground.visibility = View.GONE
                vipBackground1.visibility = View.VISIBLE
                vipCheck.visibility = View.GONE
                vipUncheck.visibility = View.VISIBLE
            }

            vipItemTitle.text = monthDesc(vp.valid_months,vp.vip_type)
            payPriceText.text = handlePrice(vp.price)
            buyButton.text = monthName(vp.valid_months, vp.vip_type)
            buyButton1.text = monthName(vp.valid_months, vp.vip_type)

            return view
        }

        fun setNewInstance(data: List<VipPackage>) {
            this.list = data
            notifyDataSetChanged()
        }
    }

    /**
     * The adapter is created on first access in initVipAdapter, and NONE skips synchronisation
     * because the access comes from UI callbacks.
     */
    private val vipGoodAdapter by lazy(LazyThreadSafetyMode.NONE) {
        VIPGoodAdapter(this)
    }

    /**
     * This is set by weChatPay and gates the result handling in onNewIntent; its prepayid is used
     * for the payment query.
     */
    private var buyVIPServiceResponse : WechatPayRsp ?= null

    private fun weChatPay(data: WechatPayRsp) {
        buyVIPServiceResponse = data

        // The app id comes from the server response, and the API is registered under it before the
        // request is sent.
        val api = WXAPIFactory.createWXAPI(applicationContext, data.appid, true);
        api.registerApp(data.appid);

        val request = PayReq()
        request.appId = data.appid

        try {
            request.partnerId = data.partnerid
            request.prepayId = data.prepayid
            request.nonceStr = data.noncestr
            request.timeStamp = data.timestamp
            request.packageValue = data.packag
            request.sign = data.sign
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // The checkArgs result is only logged; sendReq is called whatever it returns.
        val isRequestPaySuccess = request.checkArgs();
        api.sendReq(request);
        LogUtils.d(TAG, "发起微信支付申请" + isRequestPaySuccess)
    }

    /**
     * The caller must ensure buyVIPServiceResponse is non-null; onNewIntent checks this before
     * calling.
     */
    private fun getWXPayResult() {
        showLoadingDialog()
        mViewModel.checkWXPay(buyVIPServiceResponse!!.prepayid)
    }

    private fun updateUserInfo() {
        mViewModel.updateUserInfo()
    }

    private var loadingPopup : LoadingPopupView ?= null
    private fun showLoadingDialog() {
        // If a loading popup is already showing, no second one is stacked on top.
        if (loadingPopup != null && loadingPopup!!.isShow) {
            return
        }
        loadingPopup = XPopup.Builder(this).asLoading("获取支付结果")
        loadingPopup?.show()
    }
    private fun hideLoadingDialog() {
        loadingPopup?.dismiss()
    }

    /**
     * The type checks take precedence over the month count: a package of type always reads 终身会员
     * whatever its months. For other types, 6 gives 半年会员 and an unlisted count such as 3 gives
     * "3月卡".
     */
    private fun monthDesc(month:Int,type : Int) : String {
        return if (type == VipType.always.value) {
            "终身会员"
        } else if (type == VipType.everyMonth.value) {
            "连续包月"
        } else if (month == 1) {
            "一个月会员"
        }else if (month == 6) {
            "半年会员"
        }else if (month == 12) {
            "一年会员"
        }else if (month == 36) {
            "三年会员"
        } else {
            "${month}月卡"
        }
    }

    /**
     * Non-special types show the month count, so 12 gives "12个月".
     */
    private fun monthName(month:Int,type : Int) : String {
        return if (type == VipType.always.value) {
            "无期限"
        } else if (type == VipType.everyMonth.value) {
            "连续包月"
        } else {
            "${month}个月"
        }
    }


    /**
     * The price is kept in hundredths, and integer division drops the remainder: 2500 gives "25"
     * and 1999 gives "19".
     */
    private fun handlePrice(_price: Int): String {
        return (_price / 100).toString()
    }

}
