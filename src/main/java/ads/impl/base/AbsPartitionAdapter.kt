package ads.impl.base

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * A list of partitions, each a header row followed by its content rows. Subclasses give the counts
 * and bind each row with its indices: the partition, the row in it and the row among all contents.
 */
abstract class AbsPartitionAdapter<H : RecyclerView.ViewHolder, C : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract fun getHeadersCount(): Int

    abstract fun getContentCount(): Int

    abstract fun getContentCountForHeader(headerPosition: Int): Int

    abstract fun onCreateHeaderViewHolder(group: ViewGroup?, viewType: Int): H

    abstract fun onCreateContentViewHolder(group: ViewGroup?, viewType: Int): C

    abstract fun onBindHeaderViewHolder(holder: H?, headerIndex: Int, position: Int)

    abstract fun onBindContentViewHolder(
        holder: C?,
        partitionIndex: Int,
        positionInPartition: Int,
        positionInContent: Int,
        position: Int
    )

    override fun getItemCount(): Int = getHeadersCount() + getContentCount()

    override fun getItemViewType(position: Int): Int {
        return if (locate(position)[1] < 0) TYPE_HEADER else TYPE_CONTENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) onCreateHeaderViewHolder(parent, viewType)
        else onCreateContentViewHolder(parent, viewType)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (partition, inPartition, inContent) = locate(position)
        if (inPartition < 0) {
            onBindHeaderViewHolder(holder as H, partition, position)
        } else {
            onBindContentViewHolder(holder as C, partition, inPartition, inContent, position)
        }
    }

    /** The partition that the row at [position] belongs to. */
    fun getPartitionOf(position: Int): Int = locate(position)[0]

    /** The adapter position of the content row at [positionInContent], or -1. */
    fun getPositionOfContent(positionInContent: Int): Int {
        var contentBefore = 0
        for (header in 0 until getHeadersCount()) {
            val count = getContentCountForHeader(header)
            if (positionInContent < contentBefore + count) {
                return positionInContent + header + 1
            }
            contentBefore += count
        }
        return -1
    }

    /** [partition, row in partition (-1 for its header), row among all contents]. */
    private fun locate(position: Int): IntArray {
        var start = 0
        var contentBefore = 0
        for (header in 0 until getHeadersCount()) {
            val count = getContentCountForHeader(header)
            if (position == start) return intArrayOf(header, -1, -1)
            if (position <= start + count) {
                val inPartition = position - start - 1
                return intArrayOf(header, inPartition, contentBefore + inPartition)
            }
            start += count + 1
            contentBefore += count
        }
        throw IndexOutOfBoundsException("position $position of $itemCount")
    }

    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_CONTENT = 2
    }
}
