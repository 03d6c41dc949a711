/*
 * Tree node holding a list of names, and it always reports null children.
 */
package com.welrinor.yixuebangbang.data.model

import com.chad.library.adapter.base.entity.node.BaseNode

class KewenBodyNode(names: List<String>) : BaseNode() {
    var mNames: List<String> = names

    override val childNode: MutableList<BaseNode>?
        get() = null
}
