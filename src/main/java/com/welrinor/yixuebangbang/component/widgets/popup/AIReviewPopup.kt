/*
 * Shows a full-screen review of one handwritten character: the character, a grade icon and short
 * comments derived from the scores in a MarkScoreResult. A PaletteView replays evaluated pen dots
 * in red. onCreate binds the views, sets the palette's coordinate conversion and pen color, wires
 * the close button and fills in the text once from the constructor values. clearDrawer and
 * onEvalItemEvent use the lateinit palette, so they must only be called after onCreate has run.
 */
package com.welrinor.yixuebangbang.component.widgets.popup

import android.content.Context
import android.util.Log
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.lxj.xpopup.impl.FullScreenPopupView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.XieZi.data.MarkScoreResult
import com.welrinor.yixuebangbang.midatix.KCEvaluationItem
import com.welrinor.yixuebangbang.midatix.PaletteView
import com.welrinor.yixuebangbang.midatix.utils.PaletteUtil2

class AIReviewPopup(context: Context, private var word:String, private var result:MarkScoreResult) :
        FullScreenPopupView(context) {
    private lateinit var mDrawerView: PaletteView
    private lateinit var mWordText: TextView
    private lateinit var mZHText:TextView
    private lateinit var mZCText:TextView
    private lateinit var mZXText: TextView
    private lateinit var mScoreText: TextView
    private lateinit var mScoreImage: AppCompatImageView

    private var scoreMap = mutableMapOf<String, Int>()

    override fun getImplLayoutId(): Int {
        return R.layout.popup_ai_review
    }

    override fun onCreate() {
        super.onCreate()
        mDrawerView = findViewById(R.id.drawer_view)
        mWordText = findViewById(R.id.word_text)
        mZHText = findViewById(R.id.zh_text)
        mZCText = findViewById(R.id.zc_text)
        mZXText = findViewById(R.id.zx_text)
        mScoreText = findViewById(R.id.score_text)
        mScoreImage = findViewById(R.id.score_image)

        // Every point the palette converts goes through PaletteUtil2.convert2WordAreaXY with its
        // uid and page number.
        mDrawerView.setConvertable{ uid, pageNum, x, y -> PaletteUtil2.convert2WordAreaXY(uid, pageNum, x, y) }
        mDrawerView.setPenColorRed()
        initEvent()
        updateContent()
    }

    private fun initEvent() {
        val buttonClose: AppCompatImageView = findViewById(R.id.button_close)
        buttonClose.setOnClickListener { dismiss() }
    }

    private fun updateContent() {
        mWordText.text = word

        val score = result.score
        // The bands are 0–30, 31–55, 56–75 and 76–100. A score of 60, for example, picks the third
        // icon and the good-level comment. Any score outside 0..100 leaves the text empty and the
        // icon as the layout set it.
        val scoreComment = when (score) {
            in 0..30 -> {
                mScoreImage.setImageResource(R.drawable.icon_score_lv1)
                "差，要坚持每日一练"
            }
            in 31..55 -> {
                mScoreImage.setImageResource(R.drawable.icon_score_lv2)
                "一般，要加强笔画之间的练习"
            }
            in 56..75 -> {
                mScoreImage.setImageResource(R.drawable.icon_score_lv3)
                "良好，要加强结构布局的练习"
            }
            in 76..100 -> {
                mScoreImage.setImageResource(R.drawable.icon_score_lv4)
                "优秀，你很棒，继续加油"
            }
            else -> {
                ""
            }
        }

        // s1, s2 and s5 use the same four bands as the overall score but only choose text, shown
        // in zh_text, zc_text and zx_text respectively.
        val s1Comment = when (result.s1) {
            in 0..30 -> {
                "字体不正确，笔迹潦草"
            }
            in 31..55 -> {
                "字体正确，笔迹潦草"
            }
            in 56..75 -> {
                "字体正确，字迹不够清晰"
            }
            in 76..100 -> {
                "字体正确，字迹工整"
            }
            else -> {
                ""
            }
        }

        val s2Comment = when (result.s2) {
            in 0..30 -> {
                "笔画书写长短偏差过大"
            }
            in 31..55 -> {
                "笔画书写不匀称"
            }
            in 56..75 -> {
                "个别笔画书写不到位"
            }
            in 76..100 -> {
                "笔画书写规范"
            }
            else -> {
                ""
            }
        }

        val s5Comment = when (result.s5) {
            in 0..30 -> {
                "字形欠缺美感"
            }
            in 31..55 -> {
                "字形结构不平稳"
            }
            in 56..75 -> {
                "字形整体不够协调"
            }
            in 76..100 -> {
                "字形结构布局合理"
            }
            else -> {
                ""
            }
        }

        mScoreText.text = scoreComment
        mZHText.text = s1Comment
        mZCText.text = s2Comment
        mZXText.text = s5Comment
    }

    fun clearDrawer() {
        mDrawerView.clear()
    }

    /**
     * Each dot first sets the pen size from its own lineWidth, so stroke width can change dot by
     * dot. Every dot is drawn relative to the item's startX and startY.
     */
    fun onEvalItemEvent(evalItem:KCEvaluationItem) {
        Log.i("AIReviewPopup", "onPenDraw size: ${evalItem.list.size}")
        evalItem.list.forEach { dot ->
            mDrawerView.setPenRawSize(dot.lineWidth)
            mDrawerView.onEvalDotEvent(dot, evalItem.startX, evalItem.startY)
        }
    }
}
