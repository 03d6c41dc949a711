/*
 * Share targets that SharePopup passes to its listener, one for each share tile.
 */
package com.welrinor.yixuebangbang.component.widgets.popup

enum class ShareType {
    WXFriend,
    WXSession
}
