package com.welrinor.yixuebangbang.component.widgets.tab

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

/**
 * Draws indicatorDrawable at the bottom of the navigator under the current title and slides it
 * with the page scroll. mode 2 draws it drawableWidth wide, centred on the title; any other mode
 * stretches it to the title's width. drawableHeight is its height.
 */
class CommonPagerIndicator(context: Context) : View(context), IPagerIndicator {
    var indicatorDrawable: Drawable? = null
    var mode = 0
    var drawableWidth = 0
    var drawableHeight = 0

    private var positions: List<PositionData> = emptyList()
    private var indicatorLeft = 0f
    private var indicatorRight = 0f

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (positions.isEmpty()) return
        val current = positions[position.coerceIn(0, positions.size - 1)]
        val next = positions[(position + 1).coerceIn(0, positions.size - 1)]
        // The drawable moves from the current title towards the next one as the page scrolls.
        val fromLeft = leftOf(current)
        val toLeft = leftOf(next)
        val fromRight = fromLeft + widthOf(current)
        val toRight = toLeft + widthOf(next)
        indicatorLeft = fromLeft + (toLeft - fromLeft) * positionOffset
        indicatorRight = fromRight + (toRight - fromRight) * positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPositionDataProvide(dataList: List<PositionData>) {
        positions = dataList
    }

    private fun widthOf(data: PositionData): Int = if (mode == 2) drawableWidth else data.width()

    private fun leftOf(data: PositionData): Float = (data.horizontalCenter() - widthOf(data) / 2).toFloat()

    override fun onDraw(canvas: Canvas) {
        val drawable = indicatorDrawable ?: return
        if (indicatorRight <= indicatorLeft) return
        val drawHeight = if (drawableHeight > 0) drawableHeight else height
        drawable.setBounds(indicatorLeft.toInt(), height - drawHeight, indicatorRight.toInt(), height)
        drawable.draw(canvas)
    }
}
