/*
 * Event holding a grade string and a textbook. grade is readable within the module, while jiaocai
 * stays private to this class.
 */
package com.welrinor.yixuebangbang.data.event

import com.welrinor.yixuebangbang.home.kewen.data.bean.JiaoCai

/**
 * 课本，年级数据切换
 */
class JiaocaiGradeChangeEvent constructor(grade: String, jiaocai: JiaoCai?) {
    internal var grade: String? = null
        private set
    private var jiaocai: JiaoCai? = null

    init {
        this.grade = grade
        this.jiaocai = jiaocai
    }
}
