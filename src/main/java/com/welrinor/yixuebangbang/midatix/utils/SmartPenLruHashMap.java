/*
 * Holds SmartPen objects by string key in access order, so get and put both mark a pen as recently
 * used. When a put pushes the count past 7, the least recently used pen is disconnected and
 * removed.
 */
package com.welrinor.yixuebangbang.midatix.utils;

import com.welrinor.yixuebangbang.midatix.SmartPen;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最多保留7支笔, 超出时断开最久未使用的笔
 */
public class SmartPenLruHashMap extends LinkedHashMap<String, SmartPen>
{

    private final static int MAX_COUNT = 7;

    /**
     * Initial capacity is ceil(7 / 0.75) + 1 = 11.
     */
    public SmartPenLruHashMap()
    {
        // 按访问顺序排列的链表, true开启LRU算法; loadFactor设定为0.75
        super((int) (Math.ceil(MAX_COUNT / 0.75)) + 1, 0.75f, true);
    }

    /**
     * 覆盖父类的方法
     */
    @Override
    protected boolean removeEldestEntry(final Map.Entry<String, SmartPen> eldest)
    {
        if (size() > MAX_COUNT)
        {
            // 断开最久未使用的笔
            SmartPen value = eldest.getValue();
            value.disconnect();
        }
        return size() > MAX_COUNT;
    }
}
