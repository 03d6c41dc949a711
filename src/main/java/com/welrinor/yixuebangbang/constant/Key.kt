/*
 * Collects string constants used as keys, grouped under IntentKey. The value, not the constant's
 * name, is what the code that writes and the code that reads under a key must agree on.
 */
package com.welrinor.yixuebangbang.constant

/**
 * 参数key
 */
object Key {
    object IntentKey {
        const val LOGIN_REGIST_TYPE = "loginRegistType"
        /**
         * Several values differ from their constant names, as here, so find usages by the
         * constant, and change a value only together with everything that reads it.
         */
        const val HOME_FUN_TYPE = "ketangFunType"
        const val COURSE_NUM = "courseNum"
        const val COURSE_NAME = "courseName"
        const val FROM_PAGE = "fromPage"
        const val SELECTED_CITY = "selectedCity"
        const val SONGDU_SELECTED_INDEX = "songduSelectedIndex"
        const val WORD_SELECTED_INDEX = "wordSelectedIndex"
        const val KETANG_WORD_TYPE = "shengziType"

        const val COURSE_SELECTED_INDEX = "courseSelectedIndex"
        const val KETANG_TYPE = "ketangType"
        const val SEARCH_WORD = "searchWord"
        const val WORD_TYPE = "wordType"
        const val WORD_LIST = "wordListJson"
        const val TING_XIE_LIST = "tingXieListJson"
        const val SHU_FA_LIST = "shufaListJson"
        const val XIE_ZI_LIST = "xieziListJson"
        const val REN_ZI_LIST = "renziListJson"
        const val REN_DU_LIST = "renDuListJson"
        const val KEWEN_LIST = "kewenListJson"
        const val KE_BEN_LIST = "kebenListJson"
    }
}
