/*
 * Gives each item of a one-direction RecyclerView its spacing, with the direction fixed at
 * construction. getItemOffsets first sets a trailing gap (right when horizontal, bottom otherwise)
 * from getDividerOffsets, which returns itemOffsets unless per-view-type creators are registered.
 * It then copies that gap to the cross-axis sides and the first item's leading side when the flags
 * ask for it. Finally it zeroes the last item's trailing gap unless isOffsetLast is set.
 */
package com.welrinor.yixuebangbang.component.widgets.decoration

import android.graphics.Rect
import android.util.SparseArray
import android.view.View
import androidx.annotation.IntDef
import androidx.recyclerview.widget.RecyclerView
import kotlin.annotation.AnnotationRetention

class LinearOffsetsItemDecoration(linearOffsetsOrientation: Int) :
    RecyclerView.ItemDecoration() {
    var itemOffsets = 0//分割线大小
    var isOffsetEdge = false//Item 是否有偏移量 左右+/或者上下 +
    var isOffsetFirst = true//第一个Item左/上偏移量
    var isOffsetLast = false//最后一个Item右/下偏移量
    /**
     * Maps view type to gap creator. Once any entry exists, itemOffsets is ignored and types
     * without a creator get 0.
     */
    private val mTypeOffsetsFactories = SparseArray<OffsetsCreator>()

    /** isOffsetFirst under the name some callers use. */
    var offsetFirst: Boolean
        get() = isOffsetFirst
        @JvmName("putOffsetFirst") set(value) { isOffsetFirst = value }

    /** Setter-style forms of itemOffsets and isOffsetFirst, as many callers write them. */
    @JvmName("putItemOffsets")
    fun setItemOffsets(offsets: Int) { itemOffsets = offsets }

    /**
     * isOffsetFirst and offsetFirst both compile to a setOffsetFirst(boolean) setter, so this
     * function and the offsetFirst setter carry other JVM names to avoid a signature clash.
     * putItemOffsets avoids the same clash with itemOffsets.
     */
    @JvmName("putOffsetFirstFlag")
    fun setOffsetFirst(offsetFirst: Boolean) { isOffsetFirst = offsetFirst }
    /**
     * 方向类型
     */
    @IntDef(LINEAR_OFFSETS_HORIZONTAL, LINEAR_OFFSETS_VERTICAL)
    @Retention(AnnotationRetention.SOURCE)
    private annotation class Orientation

    /**
     * Any value other than LINEAR_OFFSETS_HORIZONTAL is treated as vertical.
     */
    private var mOrientation = 0

    init {
        mOrientation = linearOffsetsOrientation
        isOffsetFirst = true
        isOffsetLast = false
    }

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val childAdapterPosition = parent.getChildAdapterPosition(view)
        //水平
        if (mOrientation == LINEAR_OFFSETS_HORIZONTAL) {
            //item包括中线的右部分距离
            outRect.right = getDividerOffsets(parent, view)
        } else  //垂直
        {
            outRect.bottom = getDividerOffsets(parent, view)
        }
        //是否item边缘有距离
        if (isOffsetEdge) {
            //水平
            if (mOrientation == LINEAR_OFFSETS_HORIZONTAL) {
                //只有左边有
                outRect.left = if (childAdapterPosition == 0) outRect.right else 0
                // In edge mode, horizontal with a gap of 8, item 0 gets 8 on all four sides, while
                // later items get left 0 and 8 on top, bottom and right.
                outRect.top = outRect.right
                outRect.bottom = outRect.right
            } else {
                //只有顶部有
                outRect.top = if (childAdapterPosition == 0) outRect.bottom else 0
                outRect.left = outRect.bottom
                outRect.right = outRect.bottom
            }
        }
        //第一个item 是否左右/上下有偏移距离
        if (childAdapterPosition == 0 && isOffsetFirst) {
            if (mOrientation == LINEAR_OFFSETS_HORIZONTAL) { //水平
                outRect.left = outRect.right
            } else { //垂直
                outRect.top = outRect.bottom
            }
        }
        //最后一个item 是否左右/上下有偏移距离
        if (childAdapterPosition == parent.adapter!!.itemCount - 1 && !isOffsetLast) {
            if (mOrientation == LINEAR_OFFSETS_HORIZONTAL) { //水平
                outRect.right = 0
            } else { //垂直
                outRect.bottom = 0
            }
        }
    }

    private fun getDividerOffsets(parent: RecyclerView, view: View): Int {
        if (mTypeOffsetsFactories.size() == 0) {
            return itemOffsets
        }
        val layoutPosition = parent.getChildAdapterPosition(view)
        val itemViewType = parent.adapter!!.getItemViewType(layoutPosition)
        val creator = mTypeOffsetsFactories[itemViewType]
        return if (creator != null) {
            creator.create(parent, layoutPosition)
        } else 0
    }

    /**
     * Registering a type again replaces its creator, and after the first registration itemOffsets
     * no longer applies.
     */
    fun registerTypeOffset(itemType: Int, offsetsCreator: OffsetsCreator) {
        mTypeOffsetsFactories.put(itemType, offsetsCreator)
    }

    interface OffsetsCreator {
        fun create(parent: RecyclerView, adapterPosition: Int): Int
    }

    companion object {
        //水平 包括中间+头+尾的偏移距离
        const val LINEAR_OFFSETS_HORIZONTAL = 0

        //垂直
        const val LINEAR_OFFSETS_VERTICAL = 1
    }
}
