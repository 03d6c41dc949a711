/*
 * Shows the lessons for one KewenType in a RecyclerView and opens a different screen when a lesson
 * is tapped, depending on that type. On first visibility it asks the view model for the lesson
 * list of the selected grade range. When a lesson is expanded it requests that course, and the
 * courseData observer fills the row's word list. The radio group, shown only for the Word type,
 * chooses which of the course's three word lists the rows show and re-fills the visible rows from
 * courses the view model already holds.
 */
package com.welrinor.yixuebangbang.home.kewen.view

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.home.kewen.adapter.KewenAdapter
import com.welrinor.yixuebangbang.home.ketang.data.KetangType
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.home.kewen.vm.KewenType
import com.welrinor.yixuebangbang.home.kewen.vm.KewenViewModel
import com.welrinor.yixuebangbang.home.shufa.view.ShufaVideoActivity
import com.welrinor.yixuebangbang.mvvm.base.LazyLoadFragment
import com.welrinor.yixuebangbang.utils.dp
import kotlinx.android.synthetic.main.frag_kewen_content.*
import org.jetbrains.anko.startActivity

/**
 *  kewen content fragment
 */
class KewenContentFragment : LazyLoadFragment<KewenViewModel>() {

    companion object {
        const val TAG = "KewenContentFragment"

        // The type goes in the arguments, which the system hands back when it makes the fragment again.
        fun newInstance(type: KewenType): KewenContentFragment {
            return KewenContentFragment().apply { arguments = Bundle().apply { putSerializable("kewenType", type) } }
        }
    }

    /**
     * requireArguments throws if the fragment has no arguments, and the cast throws if the key is
     * missing, so the fragment must be built through newInstance.
     */
    val kewenType by lazy(mode = LazyThreadSafetyMode.NONE) { requireArguments().getSerializable("kewenType") as KewenType }

    /**
     * Built on first use, which reads kewenType, so arguments must already be set by then.
     */
    private val adapter: KewenAdapter by lazy(mode = LazyThreadSafetyMode.NONE) {
        KewenAdapter(R.layout.item_kewen, kewenType)
    }

    /**
     * Picks which of a course's three word lists an expanded lesson shows; the chosen value is
     * also sent on to WordsActivity.
     */
    enum class WordType {
        writeWord, // 会写字
        knowWord, // 认识的字
        words, // 生词
    }

    /**
     * Starts as writeWord and changes only through the radio group listener.
     */
    private var wordType = WordType.writeWord

    override fun getLayoutId() = R.layout.frag_kewen_content

    override fun initView() {
        super.initView()

        initWordTypeGroup()
        initRecyclerview()
        initEvent()
    }

    override fun dataObserver() {
        mViewModel.keWenListData.observe(this) {
            // Replaces all adapter rows with a copy of the new list.
            adapter.setNewInstance(it.toMutableList())
        }

        mViewModel.courseData.observe(this) {
            // The writing list is reduced to each item's shengzi field and a null list becomes
            // empty; ciyu_list is used as it is.
            val wordList = when (wordType) {
                WordType.writeWord -> it.kc.xiezi_list?.map { item -> item.shengzi } ?: emptyList()
                WordType.knowWord -> it.kc.renzi_list ?: emptyList()
                WordType.words -> it.kc.ciyu_list
            }

            // Finds the row by course number, while the radio group listener below updates rows by
            // position.
            adapter.updateKewenWordList(it.courseNum, wordList.toMutableList())
        }
    }

    /**
     * init word type group
     */
    fun initWordTypeGroup() {
        // The word type group is shown only for the Word type and is removed from layout
        // otherwise.
        if (kewenType == KewenType.Word) {
            wordTypeGroup.visibility = View.VISIBLE
        } else {
            wordTypeGroup.visibility = View.GONE
        }

        wordTypeGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.writeWordBtn -> wordType = WordType.writeWord
                R.id.knowWordBtn -> wordType = WordType.knowWord
                R.id.wordsBtn -> wordType = WordType.words
            }

            // 遍历屏幕内的每一个item，并更新其数据
            val firstVisibleItemPosition = (rycKeWen.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val lastVisibleItemPosition = (rycKeWen.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            // Example: if rows 2 to 5 are on screen, positions 2, 3, 4 and 5 are each rebuilt for
            // the new word type.
            if (firstVisibleItemPosition <= lastVisibleItemPosition) {
                for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
                    // Rows whose course the view model does not hold yet are skipped.
                    val course = mViewModel.getLocalCourse(i) ?: continue

                    val wordList = when (wordType) {
                        WordType.writeWord -> course.kc.xiezi_list?.map { item -> item.shengzi } ?: emptyList()
                        WordType.knowWord -> course.kc.renzi_list ?: emptyList()
                        WordType.words -> course.kc.ciyu_list
                    }

                    adapter.updateKewenCouse(i, wordList.toMutableList())
                }
            }
        }
    }

    fun initRecyclerview() {
        rycKeWen.layoutManager = LinearLayoutManager(context)
        LinearOffsetsItemDecoration(DividerItemDecoration.VERTICAL).run {
            // Puts 10dp between rows; context!! needs the fragment to be attached.
            setItemOffsets(context!!.dp(10))
            rycKeWen.addItemDecoration(this)
        }
        rycKeWen.adapter = adapter
        // Runs the RecyclerView's layout animation on the next layout pass.
        rycKeWen.scheduleLayoutAnimation()
    }

    fun initEvent() {
        adapter.setOnItemClickListener { _, _, position ->
            mViewModel.selectedKewen(position)

            when (kewenType) {
                KewenType.Outline -> {
                    val keTang = adapter.getItem(position)
                    if (keTang != null) {
                        context?.startActivity<OutlineActivity>("courseNum" to keTang.course_num)
                    }
                }

                KewenType.Read -> {
                    val kewenList = mViewModel.keWenListData.value?.toMutableList()
                    // Gson serializes the whole lesson list, and the position sent with it indexes
                    // into that list.
                    val kewenListJson = Gson().toJson(kewenList)

                    val keTang = adapter.getItem(position)
                    if (keTang != null) {
                        context?.startActivity<ShufaVideoActivity>(
                            "kewenListJson" to kewenListJson,
                            "courseSelectedIndex" to position,
                            // textbook lessons: no pen, so the calligraphy screen fetches no pen course for them
                            "ketangType" to KetangType.yuwenShengzi
                        )
                    }
                }

                KewenType.Test -> {
                    val keTang = adapter.getItem(position)
                    if (keTang != null) {
                        // Passes course number and name.
                        context?.startActivity<WordTestActivity>(
                            "courseNum" to keTang.course_num, // 传入课程号
                            "courseName" to keTang.course_name // 课程名称
                        )
                    }
                }

                else -> {}
            }
        }

        // Expanding a lesson requests its course, and the result reaches the row through the
        // courseData observer.
        adapter.setKewenAdapterListener(object : KewenAdapter.KewenAdapterListener {
            override fun onKewenExpand(adapter: KewenAdapter, position: Int) {
                val keTang = adapter.getItem(position)
                keTang?.run {
                    mViewModel.getCourse(keTang.course_num)
                }
            }

            override fun onKewenWordClick(adapter: KewenAdapter.KewenWordAdapter, keWen: KeTang, position: Int) {
                // content!! throws if any word in the row has null content.
                val wordList = adapter.data.map { it.content!! }
                val wordListJson = Gson().toJson(wordList)
                val word = adapter.getItem(position)
                if (word != null) {
                    context?.startActivity<WordsActivity>(
                        "courseName" to keWen.course_name,
                        "wordType" to wordType,
                        "wordSelectedIndex" to position,
                        "wordListJson" to wordListJson
                    )
                }
            }
        })
    }

    /**
     * Loads the list once, when the fragment first becomes visible.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()

        val grade = UserContext.instance.selectedGrade
        // The first and last characters of the grade string are read as digits, for example "1-3"
        // gives 1 to 3. An empty string or a non-digit character throws.
        val gradeStart = grade.first().digitToInt()
        val gradeEnd = grade.last().digitToInt()
        mViewModel.getKewenList(gradeStart, gradeEnd)
    }
}
