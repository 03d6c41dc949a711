/*
 * Lists the feature kinds a caller can pass to screens such as KebenActivity.
 */
package com.welrinor.yixuebangbang.home.ketang.data

enum class HomeFunType {
    zici, tingxie, shuowenjiezi, kewenSongdu, dianziKeben, kehouSource, searchWord, share
}
