/*
 * Turns repository responses into sectioned lists of lessons for three kinds of classroom lists
 * (kewen, shufa and guoxue), and tracks which kewen row is selected. Each request method sets
 * gradeTerm and hands a MutableLiveData to KewenRepository. A Transformations.map then flattens
 * the response into KetangSection rows, with the headers placed between the lessons. The shufa
 * path is chained: getShuFaList posts a textbook, the switchMap in init loads the textbook list
 * and then the shufa list, and shuFaListData maps the result. getShuFaList must run before
 * getShuFaCourse, because both read the lateinit ketangType.
 */
package com.welrinor.yixuebangbang.home.ketang.vm

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.home.ketang.data.KetangSection
import com.welrinor.yixuebangbang.home.ketang.data.KetangType
import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.JiaoCai
import com.welrinor.yixuebangbang.home.kewen.data.bean.JiaocaiRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenListRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.ShufaCourseRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.utils.TimeUtil

class KetangViewModel(application: Application) : BaseViewModel<KewenRepository>(application) {

    private val _keWenListData = MutableLiveData<KewenListRsp>()
    lateinit var gradeTerm: String
    /**
     * Rows with an empty course_num become headers, and every other row becomes a lesson. The map
     * runs again on each emission from _keWenListData, and it sets KeTang.enable on the response
     * objects in place.
     */
    val keWenListData: LiveData<List<KetangSection>> = Transformations.map(_keWenListData) {
        // A new list has nothing selected yet.
        _selectedKewenIndex = -1
        if (it.ml_list == null) return@map emptyList<KetangSection>()
        // headerCount relies on mapIndexed visiting rows in order. For [header, a, b, c, d], the
        // header makes headerCount 1, so a, b and c (index 1 to 3, which is at most 3) are enabled
        // and d (index 4) is not. The index counts headers too.
        var headerCount = 0
        it.ml_list.mapIndexed { index, keTang ->
            if (keTang.course_num.isNotEmpty()) {
                val vipExpireTime = UserContext.instance.mUser?.vip_expire_time
                // A user counts as VIP only if vip_expire_time is non-empty and
                // TimeUtil.compareTime returns a negative value for it.
                keTang.enable = if (vipExpireTime != null && vipExpireTime.isNotEmpty() && TimeUtil.compareTime(vipExpireTime)<0) {
                    true
                } else {
                    // without an active VIP only the items up to headerCount + 2 are unlocked
                    index>=0 && index <= headerCount + 2
                }
                return@mapIndexed KetangSection(false,keTang)
            } else {
                headerCount++
                return@mapIndexed KetangSection(true,keTang.course_name)
            }
        }

    }
    private var _selectedKewenIndex = -1
    /**
     * position must be inside the current list, or list[position] throws. Clicking a header clears
     * the old selection but leaves _selectedKewenIndex pointing at it.
     */
    fun selectedKewen(position: Int) {
        val list = keWenListData.value
        if (list != null) {
            val section = list[position]
            // The index is reset to -1 whenever a new list is mapped, so it never refers to a row
            // from an older list.
            if (_selectedKewenIndex>=0) {
                (list.get(_selectedKewenIndex).`object` as KeTang).selected = false
            }
            if (!section.isHeader) {
                (section.`object` as KeTang).selected = true
                _selectedKewenIndex = position
            }
        }
    }

    private val _selectedJiaoCai = MutableLiveData<JiaoCai>()

    var _jiaoCaiData = MutableLiveData<JiaocaiRsp>()
    var _shuFaListData = MutableLiveData<KewenListRsp>()
    /**
     * This caches the jc_list from the latest textbook response and stays null until one arrives.
     */
    var _jiaoCaiList: List<JiaoCai>? = null
    private val switchShuFaListData: LiveData<KewenListRsp>;

    lateinit var ketangType: KetangType

    init {
        // Each value posted to _selectedJiaoCai sends a new textbook-list request. The result then
        // switches to a nested switchMap, which is only active while shuFaListData has observers.
        switchShuFaListData = Transformations.switchMap(
            _selectedJiaoCai
        ) { selectedJiaoCai ->
            mRepository.getJiaoCaiList(_jiaoCaiData)
            Transformations.switchMap(_jiaoCaiData) { jiaocaiListRsp: JiaocaiRsp ->
                _jiaoCaiList = jiaocaiListRsp.jc_list
                // With no textbook passed in, the first textbook with sfkt_type 2 (yingbi) and the
                // first with sfkt_type 1 (maobi) are stored in UserContext. One of them is then
                // chosen by ketangType.
                if (selectedJiaoCai == null) {
                    //选中的kewen没有匹配上，默认选中第一个
                    var selectedJiaoCai: JiaoCai? = null
                    if (jiaocaiListRsp.jc_list.isNotEmpty()) {
                        UserContext.instance.selectedYingbiJiaoCai =
                            jiaocaiListRsp.jc_list.filter { it.sfkt_type == 2 }.let { it.firstOrNull() }
                        UserContext.instance.selectedMaobiJiaoCai =
                            jiaocaiListRsp.jc_list.filter { it.sfkt_type == 1 }.let { it.firstOrNull() }

                        when (ketangType) {
                            KetangType.yingbiShufa -> selectedJiaoCai =
                                UserContext.instance.selectedYingbiJiaoCai
                            KetangType.maobiShufa -> selectedJiaoCai =
                                UserContext.instance.selectedMaobiJiaoCai
                            else -> {
                            }
                        }
                        // If no textbook matches (for example, no type-2 entry exists for
                        // yingbiShufa), a new LiveData holding an empty list is returned. That
                        // clears the screen instead of showing old data.
                        if (selectedJiaoCai != null) {
                            mRepository.getShufaList(
                                gradeTerm,
                                selectedJiaoCai.id,
                                _shuFaListData
                            )
                            _shuFaListData
                        } else {
                            MutableLiveData<KewenListRsp>(KewenListRsp(arrayListOf()))
                        }
                    } else {
                        // An empty textbook list sends no shufa request, so the screen keeps
                        // whatever _shuFaListData last held.
                        _shuFaListData
                    }
                } else {
                    // The shufa list is requested again each time _jiaoCaiData emits, not only
                    // when the selection changes.
                    mRepository.getShufaList(gradeTerm, selectedJiaoCai.id, _shuFaListData)
                    _shuFaListData
                }
            }
        }
    }
    fun getKewenList(grade:Int, semester:Int) {
        // The grade and semester digits are joined as text. For example, grade 3 and semester 1
        // give "31", and grade 10 and semester 2 give "102".
        gradeTerm = "$grade$semester"
        mRepository.getKewenList(gradeTerm, _keWenListData)
    }

    /**
     * Returns an empty list until the first textbook response has been cached.
     */
    fun getJiaoCaiList(): List<JiaoCai> {
        return _jiaoCaiList.let {
            it?:emptyList<JiaoCai>()
        }
    }
    /**
     * ketangType is set here before anything reads it, including the switchMap and getShuFaCourse.
     */
    fun getShuFaList(grade:Int, semester:Int, type:KetangType) {
        gradeTerm = "$grade$semester"
        ketangType = type

        var selectedJiaoCai: JiaoCai? = null
            when(ketangType) {
                KetangType.yingbiShufa -> selectedJiaoCai = UserContext.instance.selectedYingbiJiaoCai
                KetangType.maobiShufa -> selectedJiaoCai = UserContext.instance.selectedMaobiJiaoCai
            else -> {}
        }
        // postValue passes the selection to the switchMap on the main thread. A null value means
        // no textbook has been chosen yet, which makes the switchMap pick a default.
        _selectedJiaoCai.postValue(selectedJiaoCai)
    }

    /**
     * This uses the same header and VIP rule as keWenListData but does not reset the kewen
     * selection index.
     */
    val shuFaListData: LiveData<List<KetangSection>> = Transformations.map(switchShuFaListData) {
        if (it.ml_list == null) return@map emptyList<KetangSection>()
        var headerCount = 0
        it.ml_list.mapIndexed { index, keTang ->
            if (keTang.course_num.isNotEmpty()) {
                val vipExpireTime = UserContext.instance.mUser?.vip_expire_time
                keTang.enable = if (vipExpireTime != null && vipExpireTime.isNotEmpty() && TimeUtil.compareTime(vipExpireTime)<0) {
                    true
                } else {
                    // without an active VIP only the items up to headerCount + 2 are unlocked
                    index>=0 && index <= headerCount + 2
                }
                return@mapIndexed KetangSection(false,keTang)
            } else {
                headerCount++
                return@mapIndexed KetangSection(true,keTang.course_name)
            }
        }

    }

    /**
     * 书法课程详情（含知识点），展开书法课程时加载
     */
    val shuFaCourseData = MutableLiveData<ShufaCourseRsp>()
    /**
     * If this is called before getShuFaList, reading ketangType throws
     * UninitializedPropertyAccessException.
     */
    fun getShuFaCourse(courseNum: String) {
        // The textbook of ketangType (set by getShuFaList) goes with the request.
        mRepository.getShufaDetail(courseNum, ketangType, shuFaCourseData)
    }

    private val _guoxueListData = MutableLiveData<KewenListRsp>()
    fun getGuoxueList(grade:Int, semester:Int) {
        gradeTerm = "$grade$semester"
        mRepository.getGuoxueList(gradeTerm, _guoxueListData)
    }
    /**
     * Guoxue rows follow the same header and unlock rule as the other two lists.
     */
    val guoxueListData: LiveData<List<KetangSection>> = Transformations.map(_guoxueListData) {
        if (it.ml_list == null) return@map emptyList<KetangSection>()
        var headerCount = 0
        it.ml_list.mapIndexed { index, keTang ->
            if (keTang.course_num.isNotEmpty()) {
                val vipExpireTime = UserContext.instance.mUser?.vip_expire_time
                keTang.enable = if (vipExpireTime != null && vipExpireTime.isNotEmpty() && TimeUtil.compareTime(vipExpireTime)<0) {
                    true
                } else {
                    // without an active VIP only the items up to headerCount + 2 are unlocked
                    index>=0 && index <= headerCount + 2
                }
                return@mapIndexed KetangSection(false,keTang)
            } else {
                headerCount++
                return@mapIndexed KetangSection(true,keTang.course_name)
            }
        }

    }

}
