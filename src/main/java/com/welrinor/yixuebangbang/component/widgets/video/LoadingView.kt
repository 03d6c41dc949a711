/*
 * Draws a stroked arc that keeps opening and closing while the whole canvas spins, as a buffering
 * indicator. Two ObjectAnimators set mSweepAngle and mRotateAngle through their setters, and each
 * setter calls postInvalidate so that onDraw repaints with the new angles. onMeasure fits rectF
 * inside the view, inset by the stroke width. The animator set starts in init, is cancelled on
 * detach and is restarted on attach.
 */
package com.welrinor.yixuebangbang.component.widgets.video

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.LinearInterpolator
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.utils.dp

/**
 * 缓冲视图
 */
class LoadingView : View {

    private val borderWidth = dp(2)

    private var mPaint: Paint? = null
    private lateinit var objectAnimator: ObjectAnimator
    private lateinit var rotateAnimator: ObjectAnimator

    private lateinit var animatorSet: AnimatorSet
    var rectF: RectF? = null

    /**
     * ObjectAnimator finds this property by the string name given in init, so renaming it stops
     * the sweep animation.
     */
    var mSweepAngle = 0f
        set(value) {
            field = value
            postInvalidate()
        }

    var mRotateAngle = 0f
        set(value) {
            field = value
            postInvalidate()
        }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?) : super(context) {
        init()
    }

    private fun init() {
        //初始化画笔
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint!!.strokeCap = Paint.Cap.ROUND
        mPaint!!.strokeWidth = borderWidth.toFloat()
        mPaint!!.style = Paint.Style.STROKE
        mPaint!!.color = context.resources.getColor(R.color.White)

        //初始化RectF
        rectF = RectF()

        // CycleInterpolator(0.5f) maps progress t to sin(πt), so in each 1000 ms cycle the sweep
        // rises from 0 to 180 degrees at 500 ms and falls back to 0.
        objectAnimator = ObjectAnimator.ofFloat(this, "mSweepAngle", 0f, 180f)
        objectAnimator.repeatCount = ValueAnimator.INFINITE
        //设置动画为循环播放
        objectAnimator.interpolator = CycleInterpolator(0.5f)
        // A linear 0 to 720 degrees in each 1000 ms cycle gives two full turns a second at a
        // constant speed.
        rotateAnimator = ObjectAnimator.ofFloat(this, "mRotateAngle", 0f, 720f)
        rotateAnimator.interpolator = LinearInterpolator()
        rotateAnimator.repeatCount = ValueAnimator.INFINITE
        animatorSet = AnimatorSet()
        //将动画合二为一
        animatorSet.playTogether(objectAnimator, rotateAnimator)
        animatorSet.setDuration(1000)
        animatorSet.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // init has already started the set, so this only restarts it after a detach has cancelled
        // it.
        if (!animatorSet.isStarted) animatorSet.start()
    }

    override fun onDetachedFromWindow() {
        // The animators repeat forever, so they stop while the view is off the window.
        animatorSet.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.rotate(mRotateAngle, height / 2f, width / 2f)
        val paint = mPaint
        rectF?.let {
            if (paint != null) {
                canvas.drawArc(it, 0f, mSweepAngle, false, paint)
            }
        }
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Insetting by the stroke width keeps the stroke, which is drawn centred on the arc's
        // path, inside the view's bounds.
        rectF!!.set(
            borderWidth.toFloat(), borderWidth.toFloat(),
            measuredWidth.toFloat() - borderWidth, measuredHeight.toFloat() - borderWidth
        )
    }
}
