/*
 * Orders maps by numeric key value. String keys from JSON are parsed with toInt, and Int keys are
 * compared directly and then turned into strings. `associate` rebuilds a LinkedHashMap that keeps
 * the sorted order, and empty input returns an empty LinkedHashMap.
 */
package com.albera.bitmarket.biz.market.detail.util

import com.albera.core.util.JsonUtil
import java.util.LinkedHashMap

object MapConverter {

    // 专门处理 Key 是字符串但代表数字的 JSON
    fun parseSortedMap(mapStr: String): Map<String, String> {
        val originalMap = JsonUtil.parseMap<String>(mapStr)
        if (originalMap.isEmpty()) return LinkedHashMap()

        // 排序逻辑基于 toInt()
        val list = originalMap.entries.sortedWith(StringKeyComparator())
        // Keys "10", "2" and "1" come out as "1", "2", "10" rather than in string order "1", "10",
        // "2".
        return list.associate { it.key to it.value }
    }

    // 专用 Comparator：定义字符串 key 如何转 int 排序
    private class StringKeyComparator : Comparator<Map.Entry<String, String>> {
        override fun compare(o1: Map.Entry<String, String>, o2: Map.Entry<String, String>): Int {
            // A key that toInt cannot parse throws NumberFormatException while sorting.
            return o1.key.toInt().compareTo(o2.key.toInt())
        }
    }

    // 将 Map<Int, String> 转为 Map<String, String>
    fun toSortedStringMap(map: Map<Int, String>): Map<String, String> {
        if (map.isEmpty()) return LinkedHashMap()

        val list = map.entries.sortedWith(IntKeyComparator())
        // Distinct Int keys give distinct strings, so `associate` drops no entry.
        return list.associate { it.key.toString() to it.value }
    }

    // 专用 Comparator：定义 Int key 如何直接排序
    private class IntKeyComparator : Comparator<Map.Entry<Int, String>> {
        override fun compare(o1: Map.Entry<Int, String>, o2: Map.Entry<Int, String>): Int {
            return o1.key.compareTo(o2.key)
        }
    }
}
