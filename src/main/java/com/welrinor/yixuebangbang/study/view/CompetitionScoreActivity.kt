/*
 * Shows the score of a competition the user joined, as a star rating, a comment and the numeric
 * score. The competition arrives as a JSON string extra, is parsed with Gson and stored in
 * CompetitionDetailViewModel. If it has no join_info, the view model is asked to load the score;
 * the matchScore observer attaches the result to the stored competition, stores it again and
 * redraws. reLoad repeats the same check, so a retry only fetches when the score is still missing.
 */
package com.welrinor.yixuebangbang.study.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.study.data.bean.CompetitionBean
import com.welrinor.yixuebangbang.study.viewmodel.CompetitionDetailViewModel
import com.welrinor.yixuebangbang.utils.getStatusBarHeight
import com.welrinor.yixuebangbang.utils.setDarkStatusIcon
import com.welrinor.yixuebangbang.utils.setStatusTransparent

class CompetitionScoreActivity : LifecycleActivity<CompetitionDetailViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_competition_score
    }

    override fun getLoadContentLayoutId(): Int {
        // The content area for the load-state views is the view id content from the com.lihang
        // resources, not this app's own R.
        return com.lihang.R.id.content
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun initView() {
        super.initView()
        setDarkStatusIcon(this,true)
        setStatusTransparent(this)
        initStatusBar()
        initEvent()
    }

    override fun initData() {
        super.initData()
        val competitionJson = intent.getStringExtra("competitionJson").toString()
        val competition = Gson().fromJson<CompetitionBean>(competitionJson,object : TypeToken<CompetitionBean?>() {}.type)
        mViewModel.setupCompetition(competition)
        // Content is drawn at once from whatever join_info the passed competition already has,
        // before any network load.
        updateContent()
        loadData()
    }

    override fun dataObserver() {
        mViewModel.matchScore.observe(this) {
            val competition = mViewModel.competition
            if (competition != null) {
                // The loaded score is written into the competition held by the view model and then
                // set again, so later calls to loadData see join_info and skip the fetch.
                competition.join_info = it
                mViewModel.setupCompetition(competition)
                updateContent()
            }
        }
    }

    override fun reLoad() {
        super.reLoad()
        loadData()
    }

    private fun loadData() {
        val competition = mViewModel.competition
        // A null competition also counts as missing a score and triggers a load.
        if (competition?.join_info == null) {
            mViewModel.loadCompetitionScore()
        } else {
            showSuccess()
        }
    }

    private fun initEvent() {
        val backButton = findViewById<Button>(R.id.backButton)
        backButton.setOnClickListener { onBackPressed() }
    }


    /**
     * Because the status bar is made transparent in initView, status_bar_view is given exactly the
     * status bar height so the content below it starts under the system icons.
     */
    private fun  initStatusBar() {
        val statusBarParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        statusBarParams.height = getStatusBarHeight(this)
        val statusView = findViewById<View>(R.id.status_bar_view)
        statusView.layoutParams = statusBarParams
    }

    private fun updateContent() {
        // Returns quietly when no competition is set; nothing is drawn without join_info either.
        val competition = mViewModel.competition ?: return
        val info = competition.join_info
        if (info != null) {
            // Score bands choose the star count: 40–59 gives 2, 60–79 gives 3, 80–100 gives 4, and
            // anything else, such as 39 or 101, falls to 1. For example, 59 shows 2 stars and 60
            // shows 3.
            when(info.score) {
                in 40..59-> {
                    findViewById<AppCompatImageView>(R.id.star_view).setImageResource(R.drawable.icon_score_star_2)
                    findViewById<TextView>(R.id.star_text).text = "恭喜你获得2个星"
                }
                in 60..79-> {
                    findViewById<AppCompatImageView>(R.id.star_view).setImageResource(R.drawable.icon_score_star_3)
                    findViewById<TextView>(R.id.star_text).text = "恭喜你获得3个星"
                }
                in 80..100-> {
                    findViewById<AppCompatImageView>(R.id.star_view).setImageResource(R.drawable.icon_score_star_4)
                    findViewById<TextView>(R.id.star_text).text = "恭喜你获得4个星"
                }
                else -> {
                    findViewById<AppCompatImageView>(R.id.star_view).setImageResource(R.drawable.icon_score_star_1)
                    findViewById<TextView>(R.id.star_text).text = "恭喜你获得1个星"
                }
            }
            findViewById<TextView>(R.id.comment_text).text = info.comment
            // The score text shows the raw number whatever band it falls in.
            findViewById<TextView>(R.id.score_text).text = info.score.toString()
        }
    }
}
