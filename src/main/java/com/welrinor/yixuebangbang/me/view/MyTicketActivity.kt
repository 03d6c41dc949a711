/*
 * Lists ticket entries from MyTicketViewModel in a vertical RecyclerView, with an item decoration
 * adding spacing between rows. initView sets up the list and then calls loadData, which subscribes
 * to ticketList before calling refresh, so the list produced by the refresh reaches the observer.
 * TicketAdapter uses data binding on each row: the binding is created once per view holder and
 * fetched again in convert to fill in the name, point count and date range.
 */
package com.welrinor.yixuebangbang.me.view

import android.annotation.SuppressLint
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.base.BaseActivity
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.data.model.TicketModel
import com.welrinor.yixuebangbang.databinding.ActivityTicketBinding
import com.welrinor.yixuebangbang.databinding.ItemTicketBinding
import com.welrinor.yixuebangbang.me.vm.MyTicketViewModel
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.TimeUtil
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * 我的奖券
 */
class MyTicketActivity : BaseActivity<ActivityTicketBinding>() {

    private val viewModel: MyTicketViewModel by viewModels()

    private val ticketAdapter by lazy { TicketAdapter() }

    override fun initView() {
        binding.rycTicket.adapter = ticketAdapter
        binding.rycTicket.layoutManager = LinearLayoutManager(this)

        val offsetDecoration = LinearOffsetsItemDecoration(LinearLayoutManager.VERTICAL)
        offsetDecoration.setItemOffsets(dp(10))
        binding.rycTicket.addItemDecoration(offsetDecoration)


        loadData()
    }

    private fun loadData() {
        // The activity is the lifecycle owner, so updates only reach the adapter while the screen
        // is active, and each emission replaces the whole list with a mutable copy.
        viewModel.ticketList.observe(this, Observer {
            ticketAdapter.setNewInstance(it.toMutableList())
        })
        viewModel.refresh()
    }

    override fun getLayoutId() = R.layout.activity_ticket

    inner class TicketAdapter: BaseQuickAdapter<TicketModel, BaseViewHolder>(R.layout.item_ticket) {

        override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
            // Binding once per holder is what lets convert fetch it with getBinding; without this
            // step getBinding returns null, the let block is skipped, and the row is left
            // unfilled.
            DataBindingUtil.bind<ViewDataBinding>(viewHolder.itemView)
        }

        /**
         * The suppression covers the concatenated date-range text that is set at the end of
         * convert.
         */
        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder, item: TicketModel) {
            val dataBinding = DataBindingUtil.getBinding<ItemTicketBinding>(helper.itemView)
            dataBinding?.let {
                it.pointStickNameText.text = item.name
                it.needPointCountText.text = item.pointCount.toString()

                val startTime = TimeUtil.getDateString(item.startDate)
                val endTime = TimeUtil.getDateString(item.endDate)
                // Each date is formatted separately by TimeUtil.getDateString, then both are
                // joined with " - " to give the range shown on the ticket.
                it.pointStickDateText.text = "$startTime - $endTime"
            }

        }
    }
}
