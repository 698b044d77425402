/*
 * Joins the clips into one timeline where each counts only its trimmed span, endPosition minus
 * startPosition, with currentIndex marking the playing clip; getCurrentPreTotal gives where that
 * clip starts on the timeline, and getSeekVideoIndex maps a time back to a clip.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.media

import com.dorvarex.lanvivan.gamehelper.ffhelper.record.RecordVideoInfo
import java.util.ArrayList

/**
 * <pre>
 * 播放列表
 * </pre>
 *
 */
class RecordPlaylist(
    val recordList: ArrayList<RecordVideoInfo>
) {

    /**
     * Volatile so a write on one thread is seen by readers on other threads.
     */
    @Volatile
    var currentIndex = 0

    fun isDataEmpty() = recordList.isEmpty()

    fun reset() {
        currentIndex = 0
    }

    fun getTotalDuration(): Long = recordList.fold(0L) { acc, info -> acc + info.endPosition - info.startPosition }

    fun getCurrentVideoInfo() = recordList[currentIndex]

    fun getCurrentUrl(): Any = recordList[currentIndex].path

    /**
     * 当前索引之前所有片段的总时长
     */
    fun getCurrentPreTotal(): Long {
        val index = currentIndex
        var total = 0L
        for (i in 0 until index) {
            total += recordList[i].endPosition - recordList[i].startPosition
        }
        return total
    }

    fun getCurrentStartTime() = recordList[currentIndex].startPosition

    fun getCurrentDuration() = recordList[currentIndex].endPosition - recordList[currentIndex].startPosition

    /**
     * 获取到指定时间的播放索引
     */
    fun getSeekVideoIndex(seekTime: Long): Int {
        val size = recordList.size
        var nextTime = 0L
        for (index in 0 until size) {
            nextTime += recordList[index].endPosition - recordList[index].startPosition
            // Span ends are inclusive: with spans 3000 and 5000, seeking to 3000 gives 0, 3001
            // gives 1, and 9000 falls through to the last index, 1; an empty list returns -1.
            if (seekTime <= nextTime) {
                return index
            }
        }
        return recordList.size - 1
    }
}
