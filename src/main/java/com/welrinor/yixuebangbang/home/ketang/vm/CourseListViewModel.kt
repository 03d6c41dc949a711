/*
 * Turns grade, semester and course-type requests into sectioned lists of header rows and course
 * rows for the UI. getCourseList stores the grade-term key and type, then routes the request:
 * guoxue and langdu lists are fetched straight into their holders, while calligraphy goes through
 * the selected textbook. When no textbook is cached or selected, the calligraphy chain first loads
 * the textbook list, stores a default per calligraphy type in UserContext, then fetches lessons.
 * getCourseList must run before any loader, because the lateinit gradeTerm and courseType are read
 * by every fetch.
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
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.utils.LogUtils

class CourseListViewModel(application: Application) : BaseViewModel<KewenRepository>(application) {
    private lateinit var courseType: KetangType
    private lateinit var gradeTerm: String
    /**
     * Index into courseListData of the row marked selected; -1 means none.
     */
    private var _selectedCourseIndex = -1
    /**
     * Textbook list cached from the last textbook response; null until one arrives, which the
     * jiaoCaiList getter reports as an empty list.
     */
    private var _jiaoCaiList: List<JiaoCai>? = null

    private val _courseListData = MutableLiveData<KewenListRsp>()
    val courseListData: LiveData<List<KetangSection>>

    private val _selectedJiaoCai = MutableLiveData<JiaoCai>()
    private val _jiaoCaiData = MutableLiveData<JiaocaiRsp>()
    val jiaoCaiList: List<JiaoCai>
        get() {
            return if (_jiaoCaiList == null) emptyList() else _jiaoCaiList as List<JiaoCai>
        }

    init {
        courseListData = Transformations.map(_courseListData) { rsp ->
            if (rsp.ml_list == null) {
                emptyList()
            } else {
                // VIP status is read once for each response mapped, not for each row.
                val isVip = UserContext.instance.isVip
                // Counts headers seen so far. With [header, a, b, c, d], headerCount is 1 when a
                // is reached, so indices 1 to 3 are enabled and d at index 4 is not.
                var headerCount = 0
                rsp.ml_list.mapIndexed { index, ke ->
                    if (ke.course_num.isNotEmpty()) {
                        // Non-VIP users may only open items up to two positions past the header count
                        ke.enable = when {
                            isVip -> true
                            index !in 0..headerCount + 2 -> false
                            else -> true
                        }
                        KetangSection(false, ke)
                    } else {
                        headerCount++
                        KetangSection(true, ke.course_name)
                    }
                }
            }
        }
    }

    private val _shuFaListData = MutableLiveData<KewenListRsp>()

    /**
     * Each new selection swaps the source. A null selection or an empty cache triggers a textbook
     * fetch first; otherwise lessons for the given textbook are requested directly.
     */
    private val switchShuFaListData = Transformations.switchMap(_selectedJiaoCai) { jiaoCai ->
        LogUtils.i("KetangVM", jiaoCai?.teach_name)
        when {
            jiaoCaiList.isEmpty() || jiaoCai == null -> {
                mRepository.getJiaoCaiList(_jiaoCaiData)
                Transformations.switchMap(_jiaoCaiData) { jcRsp ->
                    _jiaoCaiList = jcRsp.jc_list
                    if (jcRsp.jc_list.isNotEmpty()) {
                        // Defaults are set only where UserContext holds none, so an earlier user
                        // choice survives a reload. sfkt_type 2 entries fill the yingbi slot and
                        // type 1 entries fill the maobi slot.
                        if (UserContext.instance.selectedYingbiJiaoCai == null) {
                            UserContext.instance.selectedYingbiJiaoCai =
                                jcRsp.jc_list.filter { jc -> jc.sfkt_type == 2 }.firstOrNull()
                        }
                        if (UserContext.instance.selectedMaobiJiaoCai == null) {
                            UserContext.instance.selectedMaobiJiaoCai =
                                jcRsp.jc_list.filter { jc -> jc.sfkt_type == 1 }.firstOrNull()
                        }
                        val item = when (courseType) {
                            KetangType.yingbiShufa -> UserContext.instance.selectedYingbiJiaoCai
                            KetangType.maobiShufa -> UserContext.instance.selectedMaobiJiaoCai
                            else -> null
                        }
                        // With no textbook for this type, an empty response is emitted so
                        // observers receive an empty list instead of waiting.
                        if (item != null) {
                            mRepository.getShufaList(gradeTerm, item.id, _shuFaListData)
                            _shuFaListData
                        } else MutableLiveData(KewenListRsp(ArrayList()))
                    } else _shuFaListData
                }
            }
            else -> {
                mRepository.getShufaList(gradeTerm, jiaoCai.id, _shuFaListData)
                _shuFaListData
            }
        }
    }
    val shuFaListData: LiveData<List<KetangSection>> = Transformations.map(switchShuFaListData) { rsp ->
        if (rsp.ml_list == null) {
            emptyList()
        } else {
            rsp.ml_list.mapIndexed { _, ke ->
                if (ke.course_num.isNotEmpty()) {
                    // Calligraphy rows have no free preview: every course row is enabled only for
                    // VIP users.
                    ke.enable = UserContext.instance.isVip
                    KetangSection(false, ke)
                } else {
                    KetangSection(true, ke.course_name)
                }
            }
        }
    }

    private val _guoXueListData = MutableLiveData<KewenListRsp>()
    val guoXueListData: LiveData<List<KetangSection>> = Transformations.map(_guoXueListData) { rsp ->
        if (rsp.ml_list == null) {
            emptyList()
        } else {
            var headerCount = 0
            rsp.ml_list.mapIndexed { index, ke ->
                if (ke.course_num.isNotEmpty()) {
                    ke.enable = when {
                        UserContext.instance.isVip -> true
                        index !in 0..headerCount + 2 -> false
                        else -> true
                    }
                    KetangSection(false, ke)
                } else {
                    headerCount++
                    KetangSection(true, ke.course_name)
                }
            }
        }
    }

    private val _langDuListData = MutableLiveData<KewenListRsp>()
    val langDuListData: LiveData<List<KetangSection>> = Transformations.map(_langDuListData) { rsp ->
        if (rsp.ml_list == null) {
            emptyList()
        } else {
            var headerCount = 0
            rsp.ml_list.mapIndexed { index, ke ->
                if (ke.course_num.isNotEmpty()) {
                    ke.enable = when {
                        UserContext.instance.isVip -> true
                        index !in 0..headerCount + 2 -> false
                        else -> true
                    }
                    KetangSection(false, ke)
                } else {
                    headerCount++
                    KetangSection(true, ke.course_name)
                }
            }
        }
    }

    fun getCourseList(grade: Int, semester: Int, type: KetangType) {

        // Digits are joined without a separator: grade 3, semester 1 gives "31"; grade 10,
        // semester 2 gives "102".
        this.gradeTerm = "$grade$semester"
        this.courseType = type

        when (type) {
            KetangType.yingbiShufa -> getShuFaList(type)
            KetangType.maobiShufa -> getShuFaList(type)
            KetangType.guoxueJingdian -> getGuoXueList()
            KetangType.langDuXiZuo -> getLangDuXiZuoList()
            else -> {}
        }
    }

    fun getShuFaList(type: KetangType) {

        val selectedJiaoCai = when (type) {
            KetangType.yingbiShufa -> UserContext.instance.selectedYingbiJiaoCai
            KetangType.maobiShufa -> UserContext.instance.selectedMaobiJiaoCai
            else -> null
        }
        // postValue delivers later on the main thread. courseType is already set by then, so the
        // chain reads the right type. Posting the same textbook again still re-runs the fetch.
        _selectedJiaoCai.postValue(selectedJiaoCai)
    }

    /**
     * Works only when courseListData has a value. The flag is changed in place on the shared
     * KeTang objects and no new LiveData value is emitted.
     */
    fun selectedCourse(position: Int) {
        courseListData.value?.let { list ->
            when {
                // Clears the previous row's mark before a new one is set.
                _selectedCourseIndex >= 0 -> {
                    (list[_selectedCourseIndex].`object` as KeTang).selected = false
                }
            }
            // Choosing a header leaves the old row unmarked but keeps _selectedCourseIndex
            // unchanged.
            list[position].let { item ->
                if (!item.isHeader) {
                    (item.`object` as KeTang).selected = true
                    _selectedCourseIndex = position
                }
            }
        }
    }

    fun getGuoXueList() {
        mRepository.getGuoxueList(gradeTerm, _guoXueListData)
    }

    fun getLangDuXiZuoList() {
        mRepository.getLangDuList(gradeTerm, _langDuListData)
    }
}
