/*
 * Shows a paged, pull-to-refresh list of competitions backed by CompetitionViewModel, and opens a
 * sign-up screen when a row's join button is tapped. Refresh and load-more gestures call the view
 * model, and observers on its LiveData feed the adapter, the no-more-data flag, the empty or
 * success state and a loading popup. The fragment remembers which competition was tapped so that a
 * later non-null joinMatchInfo can mark it joined. EventBus location and joined events also go to
 * the view model, so registration spans onCreate to onDestroy.
 */
package com.welrinor.yixuebangbang.study.view

import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import com.kingja.loadsir.callback.SuccessCallback
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.base.LazyLoadFragment
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.data.event.LocationEvent
import com.welrinor.yixuebangbang.mvvm.common.callback.EmptyCallback
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.study.CompetitionJoinedEvent
import com.welrinor.yixuebangbang.study.data.bean.CompetitionBean
import com.welrinor.yixuebangbang.study.viewmodel.CompetitionViewModel
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.toast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class CompetitionListFragment : LazyLoadFragment() {
    private val listAdapter = CompetitionListAdapter()
    /**
     * Assigned in onCreate; initView reads it through dataObserver, so touching it before onCreate
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: CompetitionViewModel
    /**
     * Last competition whose join button was tapped; read when joinMatchInfo reports success.
     */
    private var mJoinCompetition: CompetitionBean? = null
    private var loadingPopup: LoadingPopupView? = null


    companion object {
        fun newInstance(): CompetitionListFragment {
            return CompetitionListFragment()
        }
    }

    override fun getLayoutId(): Int {
      return R.layout.fragment_competition_list
    }

    override fun initView() {
        initRefreshCallback()
        initRecyclerView()
        dataObserver()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(CompetitionViewModel::class.java)
        // Registration is needed for the two @Subscribe methods to receive events; the matching
        // unregister in onDestroy stops the bus from keeping this fragment alive.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Starts a refresh through the layout rather than calling the view model directly, so the
     * refresh listener set in initRefreshCallback runs and the header animates.
     */
    override fun loadData() {
        val root = requireView()
        val smartRefreshLayout = root.findViewById<SmartRefreshLayout>(R.id.refresh)
        smartRefreshLayout.autoRefresh()
    }

    private fun initRefreshCallback() {
        val root = requireView()
        val smartRefreshLayout = root.findViewById<SmartRefreshLayout>(R.id.refresh)
        // Auto load-more is off, so paging only happens when the user pulls up past the end.
        smartRefreshLayout.setEnableAutoLoadMore(false)
        smartRefreshLayout.setOnRefreshListener {
            viewModel.refresh()
            // The refresh indicator is closed as soon as the request is issued, not when data
            // arrives; list updates come later through the dataList observer.
            it.finishRefresh()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            viewModel.loadMore()
            it.finishLoadMore()
        }
    }

    private fun initRecyclerView() {
        val root = requireView()
        val recyclerView = root.findViewById<RecyclerView>(R.id.ryc_competition)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        val linearOffsetsItemDecoration =
            LinearOffsetsItemDecoration(LinearLayoutManager.VERTICAL)
        linearOffsetsItemDecoration.setOffsetFirst(false)
        linearOffsetsItemDecoration.setItemOffsets(dp(requireContext(),10F))
        recyclerView.addItemDecoration(linearOffsetsItemDecoration)
        recyclerView.adapter = listAdapter
        // A no-op item click listener; only the join button reacts to taps.
        listAdapter.setOnItemClickListener { adapter, view, position ->}
        // Child clicks are delivered only for view ids registered here, so the listener below
        // needs this call.
        listAdapter.addChildClickViewIds(R.id.button_join_in)
        listAdapter.setOnItemChildClickListener{adapter, view, position ->
            if (view.id == R.id.button_join_in) {
                val competition = listAdapter.getItem(position)
                joinMatch(competition)
                // Stored after opening the sign-up screen so that the joinMatchInfo observer can
                // pass this id to matchJoined.
                mJoinCompetition = competition
            }
        }
    }

    private fun dataObserver() {
        viewModel.requestLoadData.observe(viewLifecycleOwner) {
            // An EMPTY state from a page request tells the view model there are no further pages.
            if (it.code == StateType.EMPTY) {
                viewModel.noMoreData()
            }
        }
        viewModel.joinLoadData.observe(viewLifecycleOwner) {
            if (it.code == StateType.LOADING) {
               showLoadingDialog()
            } else {
                hideLoadingDialog()
            }
        }
        viewModel.hasMore.observe(viewLifecycleOwner) {
            val root = requireView()
            val smartRefreshLayout = root.findViewById<SmartRefreshLayout>(R.id.refresh)
            // hasMore true clears the no-more-data footer; false turns it on and blocks further
            // load-more pulls.
            smartRefreshLayout.setNoMoreData(!it)
        }
        viewModel.dataList.observe(viewLifecycleOwner) {
            // The adapter gets a new mutable copy, so later edits by the adapter do not touch the
            // view model's list.
            listAdapter.setNewInstance(it.toMutableList())
            listAdapter.notifyDataSetChanged()
            // An empty list shows EmptyCallback instead of the list, for example after a refresh
            // that returns nothing.
            if (it.isEmpty()) {
                showEmpty()
            } else {
                showSuccess()
            }
        }
        viewModel.joinMatchInfo.observe(viewLifecycleOwner) {
            if (it != null) {
                toast("报名成功")
                // Nothing is marked joined if the join result arrives without a remembered
                // competition.
                if (mJoinCompetition != null) {
                    viewModel.matchJoined(mJoinCompetition!!.id)
                }
            }
        }
    }


    private fun joinMatch(competition: CompetitionBean) {
        gotoSubmitJoinUser(competition)
    }

    private fun gotoSubmitJoinUser(competition: CompetitionBean) {
        // Passes the match id and city code as extras named matchId and cityCode.
        requireContext().startActivity<CompetitionJoinUserActivity>("matchId" to competition.id,"cityCode" to competition.city_code)
    }

    private fun showSuccess() {
        val loadService = getLoadService()
        loadService.showCallback(SuccessCallback::class.java)
    }

    private fun showEmpty() {
        val loadService = getLoadService()
        loadService.showCallback(EmptyCallback::class.java)
    }

    @Subscribe(threadMode = ThreadMode.MAIN) //threadMode=ThreadMode.MAIN 驱动界面刷新
    fun onLocationEvent(event: LocationEvent) {
       // A location change only logs the new address and asks the view model to react; no list
       // reload is started here.
       Log.i("CompetitionListFragment","onLocationEvent: ${event.location.address}")
        viewModel.locationDidChange()
    }


    @Subscribe(threadMode = ThreadMode.MAIN) //threadMode=ThreadMode.MAIN 驱动界面刷新
    fun onMessageEvent(event: CompetitionJoinedEvent) {
        val matchId = event.matchId
        // Marks the match joined when the sign-up result is posted through EventBus.
        viewModel.matchJoined(matchId)
    }

    private fun showLoadingDialog() {
        // Skips creating a second popup while one is showing; replacing the reference would leave
        // the first popup that hideLoadingDialog could no longer dismiss.
        if (loadingPopup != null && loadingPopup!!.isShow) {
            return
        }
        loadingPopup = XPopup.Builder(requireContext()).asLoading("加载中")
        loadingPopup?.show()
    }

    private fun hideLoadingDialog() {
        // Any non-LOADING state of joinLoadData closes the popup, including error states.
        loadingPopup?.dismiss()
    }

}
