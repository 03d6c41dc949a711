/*
 * An empty FileProvider subclass that adds no behaviour of its own.
 */
package com.welrinor.yixuebangbang.utils

import androidx.core.content.FileProvider

class WeChatShareProvider:FileProvider(){

}
