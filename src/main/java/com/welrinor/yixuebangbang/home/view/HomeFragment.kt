/*
 * Shows a home screen: a list whose header holds course and tool buttons and whose body lists
 * recommended videos, plus a grade selector and image sharing to WeChat. Setup runs in steps:
 * onActivityCreated registers the WeChat API, and initView builds the list, wires the grade
 * selector, labels it and subscribes to EventBus. initData then checks visitor mode and asks the
 * view model for recommendations, which dataObserver turns into list sections. The selected grade
 * lives in UserContext as a two-digit string; the selector popup, the label and grade-change
 * events all read or write it. A share goes from the popup's bitmap to PNG bytes in imageData,
 * then to weiChat.
 */
package com.welrinor.yixuebangbang.home.view

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import cn.jzvd.JZDataSource
import cn.jzvd.JzvdStd

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.github.nikartm.button.FitButton
import com.lxj.xpopup.XPopup
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.component.widgets.popup.HomeGradePopup
import com.welrinor.yixuebangbang.component.widgets.popup.SharePopup
import com.welrinor.yixuebangbang.component.widgets.popup.SharePopupListener
import com.welrinor.yixuebangbang.component.widgets.popup.ShareType
import com.welrinor.yixuebangbang.data.event.JiaocaiGradeChangeEvent
import com.welrinor.yixuebangbang.home.data.bean.HomeSection
import com.welrinor.yixuebangbang.home.data.bean.RecommendVideo
import com.welrinor.yixuebangbang.home.ketang.data.HomeFunType
import com.welrinor.yixuebangbang.home.ketang.data.KetangType
import com.welrinor.yixuebangbang.home.ketang.view.KetangActivity
import com.welrinor.yixuebangbang.home.vm.HomeViewModel
import com.welrinor.yixuebangbang.home.word.view.SearchWordActivity
import com.welrinor.yixuebangbang.mvvm.base.LifecycleFragment
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.toast

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.home_fragment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class HomeFragment : LifecycleFragment<HomeViewModel>() {
    companion object {
        const val TAG = "HomeFragment"
        /**
         * The view model is not built here: the caller passes it in and it is stored directly on
         * the new fragment, so a fragment made any other way has no view model for initView,
         * initData and dataObserver to use.
         */
        fun newInstance(viewModel: HomeViewModel): HomeFragment {
            val f = HomeFragment()
            f.mViewModel = viewModel
            return f
        }
    }

    /**
     * Built on first use without locking, which holds as long as it is only touched from the main
     * thread, as the view callbacks here are.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        HomeAdapter()
    }
    /**
     * Set by regToWx from onActivityCreated and read by weiChat, so sending a share before that
     * point would hit an uninitialized property.
     */
    private lateinit var api: IWXAPI
    /**
     * Holds the PNG bytes of the last image chosen in the share popup; it is written just before
     * weiChat is called, and weiChat reads it.
     */
    private var imageData: ByteArray? = null
    override fun getLayoutId(): Int = R.layout.home_fragment
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets up the WeChat API once the host activity exists, since createWXAPI is given that
        // activity.
        regToWx()
    }

    override fun initView() {
        super.initView()
        initRecyclerview()
        initEvent()
        updateGradeText()
        // Registered here and unregistered in onDestroy, so grade-change events reach this
        // fragment from view setup until it is destroyed.
        EventBus.getDefault().register(this)
        showSuccess()
        getChinaCityList()

    }

    private fun getChinaCityList(){
        // The observer is attached before the request is made, and each reply replaces the city
        // list kept in UserContext.
        mViewModel.cityListData.observe(this, Observer { rsp->
            run {
                UserContext.getInstance().chinaCityList = rsp.city_list
            }
        })
        mViewModel.getChinaCityList()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("WrongConstant")
    fun initRecyclerview() {
        ryc_main.layoutManager = LinearLayoutManager(context!!)
        // One listener serves every header button and picks the target by view id. The four course
        // images open KetangActivity with only a course type, while the six tool buttons open it
        // with KetangType.yuwenShengzi plus a function type; btn_tingxie, for example, passes
        // HomeFunType.tingxie.
        val headerView = createHeaderView(View.OnClickListener {
            when (it.id) {
                R.id.yuwenShengzi -> context!!.startActivity<KetangActivity>("ketangType" to KetangType.yuwenShengzi)
                R.id.yingbiShufa -> context!!.startActivity<KetangActivity>("ketangType" to KetangType.yingbiShufa)
                R.id.btn_zici -> context!!.startActivity<KetangActivity>("ketangType" to KetangType.yuwenShengzi, "ketangFunType" to HomeFunType.zici)
                R.id.btn_ziyuan -> context!!.startActivity<KetangActivity>("ketangType" to KetangType.yuwenShengzi, "ketangFunType" to HomeFunType.shuowenjiezi)
                R.id.btn_tingxie -> context!!.startActivity<KetangActivity>("ketangType" to KetangType.yuwenShengzi, "ketangFunType" to HomeFunType.tingxie)
                R.id.btn_keben -> context!!.startActivity<KetangActivity>("ketangType" to KetangType.yuwenShengzi, "ketangFunType" to HomeFunType.dianziKeben)
                R.id.btn_songdu -> context!!.startActivity<KetangActivity>("ketangType" to KetangType.yuwenShengzi, "ketangFunType" to HomeFunType.kewenSongdu)
                R.id.btn_kehouSource -> context!!.startActivity<KetangActivity>("ketangType" to KetangType.yuwenShengzi, "ketangFunType" to HomeFunType.kehouSource)
                R.id.guoxueJingdian -> context!!.startActivity<KetangActivity>("ketangType" to KetangType.guoxueJingdian)
                R.id.maobiShufa -> context!!.startActivity<KetangActivity>("ketangType" to KetangType.maobiShufa)
                R.id.btn_share -> showSharePopup()
                R.id.btn_search -> context!!.startActivity<SearchWordActivity>()
                else -> Log.i(TAG, "点击了...e")
            }
        })
        adapter.addHeaderView(headerView)
        var oriItemDecoration = LinearOffsetsItemDecoration(LinearLayoutManager.VERTICAL)
        oriItemDecoration.offsetFirst = false
        oriItemDecoration.setItemOffsets(dp(ryc_main, 10))
        ryc_main.addItemDecoration(oriItemDecoration)
        ryc_main.adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = this@HomeFragment.adapter.getItem(position)
                // Only rows whose payload is a RecommendVideo respond; the section title row added
                // in dataObserver carries a string, so tapping it does nothing. The video URL is
                // played in the fullscreen JzvdStd player with an empty title.
                if (item.`object` is RecommendVideo) {
                    val finalUrl = item.`object`.video_url
                    val jzd = JZDataSource(finalUrl, "")
                    JzvdStd.startFullscreenDirectly(context!!, JzvdStd::class.java, jzd)
                }
            }
        })
    }

    @SuppressLint("WrongConstant")
    fun initEvent() {
        homeGradeSelector.setOnClickListener(View.OnClickListener {
            val num = UserContext.getInstance().selectedGrade
            // The stored grade is read as two digits, grade then term, and turned into the popup's
            // zero-based index; for "32", (3 - 1) * 2 + 2 - 1 = 5. A non-digit in either place
            // makes toInt throw.
            val grade = num.substring(0, 1).toInt()
            val term = num.substring(1, 2).toInt()
            val selectedGradeIndex = (grade - 1) * 2 + term - 1

            val popup = HomeGradePopup(context!!, selectedGradeIndex)
            XPopup.Builder(context!!)
                .setPopupCallback(object : com.lxj.xpopup.interfaces.SimpleCallback() {
                    // Runs whenever the popup is dismissed: the popup's grade is saved to
                    // UserContext and the clicked button is relabeled with the same digit-to-text
                    // mapping as updateGradeText.
                    override fun onDismiss() {
                        val grade = popup.selectedGrade
                        UserContext.getInstance().selectedGrade = grade
                        val g = grade.substring(0, 1).toInt()
                        val gt = when (g) {
                            1 -> {
                                "一年级"
                            }
                            2 -> {
                                "二年级"
                            }
                            3 -> {
                                "三年级"
                            }
                            4 -> {
                                "四年级"
                            }
                            5 -> {
                                "五年级"
                            }
                            6 -> {
                                "六年级"
                            }
                            else -> {
                                ""
                            }
                        }
                        val t = grade.substring(1, 2).toInt()
                        val tt = when (t) {
                            1 -> {
                                "上册"
                            }
                            2 -> {
                                "下册"
                            }
                            else -> {
                                ""
                            }
                        }
                        (it as FitButton).text = gt + tt
                    }
                })
                .asCustom(popup)
                .show()
        })


    }

    override fun initData() {
        super.initData()
        val mUser = UserContext.getInstance().mUser
        // A missing user counts as id -1, so both no logged-in user and a negative id show the
        // visitor button.
        val userId = mUser?.id ?: -1
        val isVisitor = (userId < 0)
        visitorUserModeButton.visibility = if (isVisitor) View.VISIBLE else View.GONE
        mViewModel.getRecommendList()
    }

    override fun dataObserver() {
        mViewModel.recommendListData.observe(this, Observer { rcls ->
            val secions = rcls.map {
                HomeSection(false, it)
            }.toMutableList()
            secions.add(0, HomeSection(true, "推荐课程"))
            adapter.setNewInstance(secions)
        })
    }

    /**
     * EventBus calls this on the main thread when a JiaocaiGradeChangeEvent is posted, so the
     * label follows whatever grade UserContext now holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(messageEvent: JiaocaiGradeChangeEvent) {
        updateGradeText()
    }

    @SuppressLint("WrongConstant", "SetTextI18n")
    private fun updateGradeText() {
        val grade = UserContext.getInstance().selectedGrade
        // The first digit maps to the grade name and the second to the volume, so "42" gives
        // 四年级下册; digits outside 1–6 or 1–2 leave that part empty.
        val g = grade.substring(0, 1).toInt()
        val gt = when (g) {
            1 -> {
                "一年级"
            }
            2 -> {
                "二年级"
            }
            3 -> {
                "三年级"
            }
            4 -> {
                "四年级"
            }
            5 -> {
                "五年级"
            }
            6 -> {
                "六年级"
            }
            else -> {
                ""
            }
        }
        val t = grade.substring(1, 2).toInt()
        val tt = when (t) {
            1 -> {
                "上册"
            }
            2 -> {
                "下册"
            }
            else -> {
                ""
            }
        }
        homeGradeSelector.text = gt + tt
    }

    private fun createHeaderView(listener: View.OnClickListener): View {
        // Inflated against ryc_main without attaching, so it takes the list's layout params but
        // enters the list only through addHeaderView.
        val v = layoutInflater.inflate(R.layout.home_header_view, ryc_main, false)
        val yuwenShengzi = v.findViewById<ImageButton>(R.id.yuwenShengzi)
        yuwenShengzi.setOnClickListener(listener)
        v.findViewById<ImageButton>(R.id.yingbiShufa).setOnClickListener(listener)
        v.findViewById<ImageButton>(R.id.maobiShufa).setOnClickListener(listener)
        v.findViewById<ImageButton>(R.id.guoxueJingdian).setOnClickListener(listener)

        //zici ziyuan tingxie keben songdu kehouSource
        v.findViewById<Button>(R.id.btn_zici).setOnClickListener(listener)
        v.findViewById<Button>(R.id.btn_ziyuan).setOnClickListener(listener)
        v.findViewById<Button>(R.id.btn_tingxie).setOnClickListener(listener)
        v.findViewById<Button>(R.id.btn_keben).setOnClickListener(listener)
        v.findViewById<Button>(R.id.btn_songdu).setOnClickListener(listener)
        v.findViewById<Button>(R.id.btn_kehouSource).setOnClickListener(listener)
        v.findViewById<Button>(R.id.btn_share).setOnClickListener(listener)
        v.findViewById<Button>(R.id.btn_search).setOnClickListener(listener)
        return v
    }

    //注册到微信
    private fun regToWx() {
        // Creates the API with signature checking on and registers the same app id; both run
        // before weiChat uses isWXAppInstalled and sendReq.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true)
        //将appId注册到微信
        api.registerApp("YOUR_WX_APP_ID")
    }

    private fun showSharePopup() {
        val imageToFriendPopupView =
            SharePopup(context!!).setSharePopupListener(object : SharePopupListener {
                override fun onClickAction(t: ShareType, image: Bitmap) {
                    // The bitmap is encoded as PNG, for which the quality value 100 has no effect
                    // because PNG is lossless. The bitmap is then recycled, so the popup must not
                    // draw it again after this callback.
                    val baos = ByteArrayOutputStream()
                    image.compress(Bitmap.CompressFormat.PNG, 100, baos)
                    val bs = baos.toByteArray()
                    image.recycle()
                    imageData = bs
                    // WXFriend is passed as 0 and WXSession as 1; weiChat maps 0 to the chat scene
                    // and any other value to the timeline, while other share types send nothing.
                    when (t) {
                        ShareType.WXFriend -> weiChat(0)
                        ShareType.WXSession -> weiChat(1)
                        else -> {}
                    }
                }

            })

        XPopup.Builder(context)
            .asCustom(imageToFriendPopupView)
            .show()
    }

    /**
     * 发送到微信的具体实现
     * @param id
     * 0表示发送给朋友
     * 1表示分享到朋友圈
     */
    private fun weiChat(id: Int) {
        // Without WeChat installed the user gets a toast and nothing is sent, though imageData
        // still keeps the bytes.
        if (!api.isWXAppInstalled) {
            toast("您还未安装微信")
            return
        }
        //实例化WXImageObject
        val imgObj = WXImageObject()
        // Sends whatever imageData holds at this moment, which is the image the share callback
        // stored just before calling here.
        imgObj.imageData = imageData
        //初始化WXMediaMessage，能且只能传入一个WXMediaMessage.IMediaObject
        val msg = WXMediaMessage(imgObj)
        //初始化SendMessageToWX.Req请求微信SDK发送消息
        val req = SendMessageToWX.Req()
//        用于唯一标识一个请求被微信终端调用后返回给 App 时对应的是哪一个请求,系统时间表示
        req.transaction = System.currentTimeMillis().toString()
//发送的消息转化
        req.message = msg
//将req的scene成员修改为0，表示把这条消息分享到微信会话；修改为1表示分享给微信朋友圈
        req.scene = if (id == 0) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
//调用api的接口，发送消息到微信
        api.sendReq(req)
    }

}
