/*
 * LitePal-stored search term; the unique word column keeps each word once, and id has a private
 * setter.
 */
package com.welrinor.yixuebangbang.home.word.data

import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

class SearchWord : LitePalSupport {
    @Column(defaultValue = "", unique = true)
    val word: String
    var id: Long = 0
        private set

    constructor(word: String){
        this.word = word
    }
}
