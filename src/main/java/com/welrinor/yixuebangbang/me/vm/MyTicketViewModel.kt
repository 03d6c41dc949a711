/*
 * Exposes a ticket list holder for observers, backed by the private _ticketList instance, and its
 * refresh does nothing.
 */
package com.welrinor.yixuebangbang.me.vm

import androidx.lifecycle.MutableLiveData

import com.welrinor.yixuebangbang.base.BaseViewModel
import com.welrinor.yixuebangbang.data.model.TicketModel

class MyTicketViewModel : BaseViewModel() {
    private val _ticketList = MutableLiveData<List<TicketModel>>()
    val ticketList: MutableLiveData<List<TicketModel>> = _ticketList

    override fun refresh() {
    }
}
