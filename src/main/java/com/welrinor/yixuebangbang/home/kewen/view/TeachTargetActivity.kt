/*
 * Displays the string from the intent extra "kewenTeachTarget" in a TextView and adds extra
 * vertical space after each line break. initView makes the back button call onBackPressed, which
 * finishes the activity. initData reads the text and passes it to setParagraphSpacing, which puts
 * a thin drawable span after every newline.
 */
package com.welrinor.yixuebangbang.home.kewen.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.kewen.vm.TeachTargetViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity

class TeachTargetActivity : LifecycleActivity<TeachTargetViewModel>() {
  private lateinit var teachTargetString: String
  override fun onBackPressed() { // 匹配返回键，也可以通过返回按钮来触发
    finish()
  }

  override fun dataObserver() {}

  override fun initView() {
    super.initView()
    findViewById<Button>(R.id.backBtn).setOnClickListener {
      onBackPressed()
    }
    showSuccess()
  }

  override fun initData() {
    super.initData()
    // A missing extra becomes an empty string, which has no newline and is therefore set as plain
    // text.
    teachTargetString = intent.getStringExtra("kewenTeachTarget") ?: ""
    setParagraphSpacing(this, findViewById(R.id.teachTargetText), teachTargetString, 50, 10)
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_teach_target
  }

  override fun getLoadContentLayoutId(): Int {
    return android.R.id.content
  }

  /*
     *段落间距
     *cntext:上下文
     *tv:操作的textview
     *content：需要设置的文本
     *paragraphSpacing: 段后间距(dp)  距离远
     *lineSpacingExtra: 段内行距(dp)  距离近
    */
  fun setParagraphSpacing(context: Context, tv: TextView, content: String, paragraphSpacing: Int, lineSpacingExtra: Int) {
    //1、段落辨识
    if (!content.contains("\n")) {
      tv.text = content
      return
    }
    // Each newline gets a following \r, and the ImageSpan later covers that \r, so the newline
    // itself still breaks the line.
    val replace_str: String = content.replace("\n", "\n\r")
    val xg_list: MutableList<Int> = ArrayList()
    val firstIndex = replace_str.indexOf("\n\r")
    xg_list.add(firstIndex)
    var temp = firstIndex
    do {
      temp = replace_str.indexOf("\n\r", temp + 2)
      if (temp != -1) {
        xg_list.add(temp)
      } else {
        break
      }
    } while (true)
    //行高
    val line_height = tv.lineHeight.toFloat()
    //2、生成相应段落，插入间距
    val spannableString = SpannableString(replace_str)
    val drawable = ContextCompat.getDrawable(context, R.drawable.paragraph_space);
      val scale = context.resources.displayMetrics.density //屏幕密度
      //根据倍数关系计算每段落空行距离，一行文字实际是1.2倍的相对距离，故设置高度要除以1.2
      val height_sx: Double = (line_height - lineSpacingExtra * scale) / 1.2 + (paragraphSpacing - lineSpacingExtra) * scale
      val n_height = height_sx.toInt() // 距离算高度

      // The drawable is 1 pixel wide, so it adds almost no width, but its height enlarges the line
      // that holds the \r.
      drawable!!.setBounds(0, 0, 1,  n_height )

      for (i in xg_list) {
        spannableString.setSpan(ImageSpan(drawable), i + 1, i + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
    tv.text = spannableString
  }
}
