/*
 * Shows the competitions the user has joined as a pull-to-refresh list. Each row's state panel
 * shows the work's review stage, and its clicks open detail, score or submit screens. The view
 * model loads the data and publishes it through LiveData, which drives the adapter, the
 * no-more-data flag and the empty or success page. The refresh layout's pull gestures call the
 * view model's refresh and loadMore. EventBus events either reload everything (on joining) or
 * patch one row in place (on upload). onCreate must run before initView, which must run before
 * loadData, because each step uses what the previous one set up.
 */
package com.welrinor.yixuebangbang.study.view

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.kingja.loadsir.callback.SuccessCallback
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.base.LazyLoadFragment
import com.welrinor.yixuebangbang.mvvm.common.callback.EmptyCallback
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.study.CompetitionJoinedEvent
import com.welrinor.yixuebangbang.study.CompetitionWorkUploadedEvent
import com.welrinor.yixuebangbang.study.data.bean.CompetitionBean
import com.welrinor.yixuebangbang.study.viewmodel.MyCompetitionViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * The fragment registers itself with EventBus for its whole lifetime (onCreate to onDestroy), not
 * just while its view exists.
 */
class MyCompetitionListFragment : LazyLoadFragment() {

    private lateinit var viewModel: MyCompetitionViewModel
    /**
     * Built once per fragment instance, so its data survives view recreation. The RecyclerView is
     * rebound to this same adapter in initRecyclerView.
     */
    private val listAdapter =
        object : BaseQuickAdapter<CompetitionBean, BaseViewHolder>(R.layout.item_my_competition) {
            // Binds the fields common to all rows, then the join-state panel. Every field the
            // joined branch sets is reset in the null branch, because holders are reused across
            // rows of different states.
            override fun convert(holder: BaseViewHolder, item: CompetitionBean) {
                holder.setText(R.id.competition_time_text, "比赛时间：${item.start_time}")
                holder.setText(R.id.competition_location_text, "比赛地点：${item.address}")
                // Rows without join_info skip every state binding below; the block after it clears
                // what a recycled holder showed for a joined row.
                item.join_info?.let {

                    holder.setText(R.id.apply_time_text, "申请时间：${it.join_time}")

                    val stateContentView = holder.getView<LinearLayout>(R.id.state_content)

                    // The cast only holds while state_content sits inside a LinearLayout; any
                    // other parent makes it throw ClassCastException.
                    val layoutParams =
                        stateContentView.layoutParams as LinearLayout.LayoutParams
                    // The state panel shows for every work_status; rows without join_info collapse it
                    // to zero height. The height is set on every bind because holders are recycled
                    // between rows.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // Reassigning layoutParams (not just mutating the height) triggers a layout
                    // pass. Without it, a holder recycled from a collapsed row would keep zero
                    // height.
                    stateContentView.layoutParams = layoutParams

                    // work_status: 1 under review, 2 approved, 3 rejected, otherwise not uploaded
                    when (it.work_status) {
                        // Under review: the action button is hidden, so action_text and arrow_icon
                        // are left untouched, and this state has no click route.
                        1 -> {
                            holder.setImageResource(R.id.type_icon, R.drawable.icon_question2)
                            holder.setText(R.id.type_text, "作品审核还需要10-15个工作日")
                            holder.setVisible(R.id.button_action, false)
                            holder.setTextColorRes(R.id.type_text, R.color.TextColorState1)
                            holder.setBackgroundResource(
                                R.id.state_content,
                                R.drawable.bg_eaeef6_corner3
                            )
                            holder.setImageResource(
                                R.id.state_image,
                                R.drawable.icon_enter_state_4
                            )
                        }

                        2 -> {
                            // release_status 0 picks the first wording; any other value picks the
                            // second. The click handlers split on the same check.
                            val typeText =
                                if (it.release_status == 0) {
                                    "您上传的作品已通过"
                                } else {
                                    "您的作品审核已通过"
                                }
                            holder.setImageResource(R.id.type_icon, R.drawable.icon_right)
                            holder.setText(R.id.type_text, typeText)
                            holder.setText(R.id.action_text, "查看详情")
                            holder.setVisible(R.id.button_action, true)
                            holder.setTextColorRes(R.id.type_text, R.color.TextColorState2)
                            holder.setTextColorRes(R.id.action_text, R.color.TextColorState2)
                            holder.setBackgroundResource(
                                R.id.state_content,
                                R.drawable.bg_effbf7_corner3
                            )
                            holder.setImageResource(
                                R.id.state_image,
                                R.drawable.icon_enter_state_2
                            )
                            holder.setImageResource(
                                R.id.arrow_icon,
                                R.drawable.arrow_right_18c28f_12
                            )
                        }
                        3 -> {
                            // With release_status 0 the button offers a re-upload (the submit
                            // screen). Otherwise it leads to the score screen; see the child click
                            // handler.
                            val actionText =
                                if (it.release_status == 0) {
                                    "重新上传"
                                } else {
                                    "查看详情"
                                }
                            val typeText =
                                if (it.release_status == 0) {
                                    "您上传的作品模糊不清淅"
                                } else {
                                    "您的作品审核未通过"
                                }
                            holder.setImageResource(R.id.type_icon, R.drawable.icon_wrong)
                            holder.setText(R.id.type_text, typeText)
                            holder.setText(R.id.action_text, actionText)
                            holder.setVisible(R.id.button_action, true)
                            holder.setTextColorRes(R.id.type_text, R.color.TextColorState3)
                            holder.setTextColorRes(R.id.action_text, R.color.TextColorState3)
                            holder.setBackgroundResource(
                                R.id.state_content,
                                R.drawable.bg_fff8f8_corner3
                            )
                            holder.setImageResource(
                                R.id.state_image,
                                R.drawable.icon_enter_state_3
                            )
                            holder.setImageResource(
                                R.id.arrow_icon,
                                R.drawable.arrow_right_ed7b7d_12
                            )
                        }
                        else -> {
                            holder.setImageResource(R.id.type_icon, R.drawable.icon_file)
                            holder.setText(R.id.type_text, "您的作品还未上传")
                            holder.setText(R.id.action_text, "立即上传")
                            holder.setVisible(R.id.button_action, true)
                            holder.setTextColorRes(R.id.type_text, R.color.TextColorState4)
                            holder.setTextColorRes(R.id.action_text, R.color.TextColorState4)
                            holder.setBackgroundResource(
                                R.id.state_content,
                                R.drawable.bg_fffaf2_corner3
                            )
                            holder.setImageResource(
                                R.id.state_image,
                                R.drawable.icon_enter_state_1
                            )
                            holder.setImageResource(
                                R.id.arrow_icon,
                                R.drawable.arrow_right_edc07b_12
                            )
                        }
                    }

                }
                // A null join_info blanks the apply time, icon and text, hides the button, and
                // collapses the panel to zero height. This leaves no state from a previous joined
                // row visible.
                if (item.join_info == null) {
                    holder.setText(R.id.apply_time_text, "")
                    holder.setImageDrawable(R.id.type_icon, null)
                    holder.setText(R.id.type_text, "")
                    holder.setVisible(R.id.button_action, false)
                    val stateContentView = holder.getView<LinearLayout>(R.id.state_content)
                    stateContentView.layoutParams = stateContentView.layoutParams.apply { height = 0 }
                }
                // The name is set for every row, joined or not.
                holder.setText(R.id.competition_name_text, item.name)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same view model, and its LiveData, outlives view
        // recreation. It must exist before dataObserver and the event handlers use it.
        viewModel = ViewModelProvider(this).get(MyCompetitionViewModel::class.java)
        // Paired with unregister in onDestroy. Registering twice would throw, which is why this is
        // not done in a view callback that can repeat.
        EventBus.getDefault().register(this)
    }

    /**
     * Layout must contain the refresh layout and the recycler view looked up by id below.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_my_competition_list
    }

    /**
     * Order matters only in that all three need requireView(), so they must run after the view is
     * created.
     */
    override fun initView() {
        initRefreshCallback()
        initRecyclerView()
        dataObserver()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * autoRefresh fires the listener set in initRefreshCallback, so this relies on initView having
     * run first.
     */
    override fun loadData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
    }

    private fun initRefreshCallback() {
        val refresh = requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        // Load-more then happens only on an explicit pull-up, never on scrolling to the end.
        refresh.setEnableAutoLoadMore(false)
        refresh.setOnRefreshListener {
            viewModel.refresh()
            // The indicator is closed right after the request starts, not when data arrives.
            // Results reach the list only through the dataList observer.
            it.finishRefresh()
        }
        // Paging state is kept in the view model; setNoMoreData from the hasMore observer stops
        // further pulls.
        refresh.setOnLoadMoreListener {
            viewModel.loadMore()
            it.finishLoadMore()
        }
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.ryc_my_competition).apply {
            layoutManager = LinearLayoutManager(this@MyCompetitionListFragment.context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = listAdapter
        }
        // A row tap acts only when release_status is 1 and work_status is 2 or 3. For example,
        // release_status 0 with work_status 2 ignores the tap, though its button still opens the
        // detail screen.
        listAdapter.setOnItemClickListener { adapter, view, position ->
            val item = listAdapter.getItem(position)
            // A null join_info gives null != 1, so rows the user has not joined also return here.
            if (item.join_info?.release_status != 1) {
                return@setOnItemClickListener
            }
            when (item.join_info?.work_status) {
                2, 3 -> {
                    // The whole bean is passed as a Gson JSON string under the key
                    // "competitionJson", the same key every route in this class uses.
                    val competitionJson = Gson().toJson(item)
                    requireContext().startActivity<CompetitionDetailActivity>(
                        "competitionJson" to competitionJson
                    )
                }
            }
        }

        // Without registering the id, the child click listener below never fires for the button.
        listAdapter.addChildClickViewIds(R.id.button_action)
        listAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = listAdapter.getItem(position)
            // Rows without join_info hide the button anyway; this guard also keeps the routing
            // below non-null.
            val joinInfo = item.join_info ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.button_action -> {
                    val competitionJson = Gson().toJson(item)
                    // Routing: status 2 goes to detail when release_status is 0 and to score
                    // otherwise. Status 3 goes to submit when release_status is 0 and to score
                    // otherwise. Any other status goes to submit. Status 1 hides the button, so it
                    // normally never arrives here.
                    when (joinInfo.work_status) {
                        2 -> {
                            if (joinInfo.release_status == 0) {
                                requireContext().startActivity<CompetitionDetailActivity>(
                                    "competitionJson" to competitionJson
                                )
                            } else {
                                requireContext().startActivity<CompetitionScoreActivity>(
                                    "competitionJson" to competitionJson
                                )
                            }
                        }
                        3 -> {
                            if (joinInfo.release_status == 0) {
                                requireContext().startActivity<CompetitionSubmitActivity>(
                                    "competitionJson" to competitionJson
                                )
                            } else {
                                requireContext().startActivity<CompetitionScoreActivity>(
                                    "competitionJson" to competitionJson
                                )
                            }
                        }
                        else -> {
                            requireContext().startActivity<CompetitionSubmitActivity>(
                                "competitionJson" to competitionJson
                            )
                        }
                    }
                }
            }
        }
    }

    private fun dataObserver() {
        // An EMPTY result from a request marks the end of the pages in the view model, which in
        // turn reaches hasMore.
        viewModel.requestLoadData.observe(viewLifecycleOwner, Observer {
            if (it.code == StateType.EMPTY) {
                viewModel.noMoreData()
            }
        })
        viewModel.hasMore.observe(viewLifecycleOwner, Observer {
            // Inverted because the layout's flag means "no more", while hasMore means "more
            // available".
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setNoMoreData(!it)
        })
        viewModel.dataList.observe(viewLifecycleOwner, Observer {
            // The adapter gets its own mutable copy, so the in-place edit in the upload handler
            // changes the adapter's list, not the LiveData value.
            listAdapter.setNewInstance(it.toMutableList())
            listAdapter.notifyDataSetChanged()
            // An empty list switches the load page to the empty callback. Any data switches back,
            // so a later non-empty refresh restores the list.
            if (it.isEmpty()) {
                showEmpty()
            } else {
                showSuccess()
            }
        })
    }

    companion object {
        private const val TAG = "MyCompetitionListFragment"

        /**
         * Takes no arguments; the fragment reads nothing from getArguments.
         */
        fun newInstance(): MyCompetitionListFragment {
            return MyCompetitionListFragment()
        }
    }

    private fun showSuccess() {
        // loadService comes from the base class and swaps between page states over this fragment's
        // content.
        loadService.showCallback(SuccessCallback::class.java)
    }

    private fun showEmpty(){
        loadService.showCallback(EmptyCallback::class.java)
    }


    /**
     * Joining adds a row that is not yet in the list, so the whole list is reloaded rather than
     * patched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CompetitionJoinedEvent) {
        viewModel.refresh()
    }

    /**
     * The view is patched locally without a reload. For example, if the row with id == matchId is
     * at index 3, its work_status becomes 1 and row 3 is rebound as under review with the button
     * hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CompetitionWorkUploadedEvent) {
        val matchId = event.matchId
        val index = listAdapter.data.indexOfFirst {
            it.id == matchId
        }
        // No matching row means the list is not showing that competition, so there is nothing to
        // update.
        if (index == -1) {
            return
        }
        // If join_info is null, nothing is set, but the row is still rebound.
        listAdapter.data[index].join_info?.work_status = 1
        listAdapter.notifyItemChanged(index)
    }

}
