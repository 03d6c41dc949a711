/*
 * LitePal row for one study record; id can be read but not set from outside.
 */
package com.welrinor.yixuebangbang.home.data.bean

import java.util.Date

import org.litepal.crud.LitePalSupport

class StudyBean( val course_num: String, val study_date: Date, val type: Int, var study_content:String) : LitePalSupport() {
    var id: Long = 0
        private set
}
