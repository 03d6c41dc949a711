/*
 * Expandable tree node carrying a title, an isEnable flag that defaults to false and its own copy
 * of the given children, which childNode returns; it reports no footer node.
 */
package com.welrinor.yixuebangbang.data.model

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.entity.node.NodeFooterImp

class KewenHeaderNode(childNode: List<BaseNode>, title: String) : BaseExpandNode(),
    NodeFooterImp {
    private val mChildNode: MutableList<BaseNode>?
    val title: String
    var isEnable = false

    init {
        mChildNode = ArrayList(childNode)
        this.title = title
    }

    override val childNode: MutableList<BaseNode>?
        get() = mChildNode

    override val footerNode: BaseNode?
        get() = null
}
