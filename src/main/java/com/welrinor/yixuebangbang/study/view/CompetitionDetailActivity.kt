/*
 * Shows one competition passed in as JSON, along with the user's result for it. initData parses
 * the "competitionJson" extra into the view model, draws it, then asks the view model for the
 * score. dataObserver receives that score through matchScore, stores it as the bean's join_info
 * and redraws. The view model's competition is the state shared by the redraw and by the detail
 * button, which forwards it as JSON to CompetitionScoreActivity. reLoad repeats only the score
 * request.
 */
package com.welrinor.yixuebangbang.study.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.study.data.bean.CompetitionBean
import com.welrinor.yixuebangbang.study.viewmodel.CompetitionDetailViewModel

import org.jetbrains.anko.startActivity

/**
 * 比赛详情界面
 */
class CompetitionDetailActivity: LifecycleActivity<CompetitionDetailViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Ends the activity directly instead of calling the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun getLayoutId(): Int = R.layout.activity_competition_detail

    override fun getLoadContentLayoutId(): Int = com.lihang.R.id.content

    override fun initView() {
        super.initView()
        initEvent()

    }

    override fun initData() {
        super.initData()
        // The same extra key is used when forwarding to CompetitionScoreActivity, so both screens
        // read one JSON format.
        val jsonString = intent.getStringExtra("competitionJson").toString()
        val competitionBean = Gson().fromJson<CompetitionBean>(jsonString, object : TypeToken<CompetitionBean>() {}.type)
        mViewModel.setupCompetition(competitionBean)
        // Runs before the score arrives, but updateContent draws nothing until join_info is set,
        // so this pass only fills the views when the passed JSON already carries join_info.
        updateContent()
        loadData()
    }

    override fun dataObserver() {
        mViewModel.matchScore.observe(this) {
            mViewModel.competition?.let { bean ->
                bean.join_info = it
                mViewModel.setupCompetition(bean)
                updateContent()
            }
        }
    }


    override fun reLoad() {
        super.reLoad()
        loadData()
    }


    private fun loadData(){
        mViewModel.loadCompetitionScore()
    }


    /**
     * 初始化事件
     */
    private fun initEvent() {
        findViewById<Button>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }
        findViewById<LinearLayout>(R.id.button_detail).setOnClickListener {
            mViewModel.competition?.let {
                val jsonString = Gson().toJson(it)
                startActivity<CompetitionScoreActivity>("competitionJson" to jsonString)
            }
        }

    }

    /**
     * 更新内容
     */
    private fun updateContent(){
        mViewModel.competition?.let {
            // Every view update sits behind join_info, so a competition without a result leaves
            // the layout untouched.
            it.join_info?.let { joinInfo ->

                findViewById<TextView>(R.id.name_text).text = it.name
                findViewById<TextView>(R.id.location_text).text = it.address
                findViewById<TextView>(R.id.time_text).text = it.start_time

                // A null detail hides the description block rather than showing empty text.
                findViewById<LinearLayout>(R.id.content_view).visibility = if (it.detail != null) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.desc_text).text = it.detail


                // Only work_status 2 counts as passed. Any other value, for example 1, shows the
                // failed text and icon and hides both info cards.
                val isSuccess = joinInfo.work_status == 2
                findViewById<TextView>(R.id.state_text).text = if (isSuccess) "已通过" else "未通过"
                findViewById<AppCompatImageView>(R.id.state_icon).setImageResource(if (isSuccess) R.drawable.icon_right else R.drawable.icon_wrong)

                findViewById<CardView>(R.id.competition_info_content).visibility = if (isSuccess) View.VISIBLE else View.GONE
                findViewById<CardView>(R.id.competition_desc_content).visibility = if (isSuccess) View.VISIBLE else View.GONE

                Glide.with(this).load(it.thumbnail).placeholder(R.drawable.icon_avatar_40).into(findViewById<AppCompatImageView>(R.id.avatar_icon))

            }
        }
    }

}
