/*
 * Feeds dated partitions, each a header followed by its moments, through the AbsPartitionAdapter
 * overrides for counts, holder creation and binding. Edit and select modes are written into every
 * entity and shown by the content holder on the next bind. deleteList gathers entities marked
 * through recordDeleteTarget or recordDeleteAll until performDelete drops them from their
 * partitions and redraws.
 */
package ads.impl.base

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.objectbox.entity.MomentEntity

class MomentPartitionAdapter(private val context: Context, private val callBridge: CallBridge) :
    AbsPartitionAdapter<MomentListHeaderViewHolder, MomentListContentViewHolder>() {
    /**
     * setData stores this reference without copying it. Edits made through getData show only after
     * the next notify.
     */
    private var data: MutableList<PartitionMoments> = mutableListOf()
    private val inflater = LayoutInflater.from(context)
    val deleteList = mutableListOf<MomentEntity>()

    override fun getHeadersCount(): Int {
        return data.size
    }

    /**
     * Headers are not counted. For example, partitions of 4 and 2 moments give 6.
     */
    override fun getContentCount(): Int {
        var count = 0
        data.forEach {
            count += it.moments.size
        }
        return count
    }

    override fun getContentCountForHeader(headerPosition: Int): Int {
        return data[headerPosition].moments.size
    }

    override fun onCreateHeaderViewHolder(group: ViewGroup?, viewType: Int): MomentListHeaderViewHolder {
        val root =
            inflater.inflate(R.layout.fd_ff_moment_list_partition_header_layout, group, false)
        return MomentListHeaderViewHolder(root)
    }

    override fun onCreateContentViewHolder(group: ViewGroup?, viewType: Int): MomentListContentViewHolder {
        val root =
            inflater.inflate(R.layout.fd_ff_moment_list_partition_content_layout, group, false)
        return MomentListContentViewHolder(root)
    }

    override fun onBindHeaderViewHolder(
        holder: MomentListHeaderViewHolder?,
        headerIndex: Int,
        position: Int
    ) {
        holder?.update(data[headerIndex].date)
    }

    override fun onBindContentViewHolder(
        holder: MomentListContentViewHolder?,
        partitionIndex: Int,
        positionInPartition: Int,
        positionInContent: Int,
        position: Int
    ) {
        holder?.update(
            data[partitionIndex].moments[positionInPartition],
            callBridge,
            position,
            positionInContent
        )
    }

    fun setData(data: MutableList<PartitionMoments>) {
        this.data = data
        notifyDataSetChanged()
    }

    fun getData(): MutableList<PartitionMoments> {
        return data
    }

    fun combinedData(): List<MomentEntity> {
        val r = mutableListOf<MomentEntity>()
        data.forEach {
            r.addAll(it.moments)
        }
        return r
    }

    fun switchEditState(state: Int) {
        data.forEach {
            it.moments.forEach {
                it.editState = state
            }
        }
        notifyDataSetChanged()
    }

    /**
     * deleteList is cleared for either state, so after selecting all it stays empty until
     * recordDeleteAll or recordDeleteTarget fills it.
     */
    fun switchSelectState(state: Int) {
        data.forEach {
            it.moments.forEach {
                it.selected = state
            }
        }
        deleteList.clear()
        notifyDataSetChanged()
    }

    /**
     * mark
     * @param checked true checked, false not checked
     * @return deleteCount
     */
    fun recordDeleteTarget(entity: MomentEntity, checked: Boolean): Int {
        // add does not check for duplicates, and remove takes out only the first equal entry. The
        // returned count therefore depends on the order of calls.
        if (checked) {
            deleteList.add(entity)
        } else {
            deleteList.remove(entity)
        }
        return deleteList.size
    }

    fun recordDeleteAll(selectAll: Boolean): Int {
        deleteList.clear()
        if (selectAll) {
            data.forEach {
                deleteList.addAll(it.moments)
            }
        } else {
            deleteList.clear()
        }

        return deleteList.size
    }

    /**
     * Removes each entry by equality from whichever partition holds it. Partitions left empty
     * remain, so their headers still show.
     */
    fun performDelete() {
        deleteList.forEach { item ->
            data.forEach {
                if (it.moments.contains(item)) {
                    it.moments.remove(item)
                }
            }
        }
        deleteList.clear()
        notifyDataSetChanged()
    }

    /**
     * Removes the same way from a list the caller supplies, leaving deleteList untouched.
     */
    fun performDelete(deleteList: List<MomentEntity>) {
        deleteList.forEach { item ->
            data.forEach {
                if (it.moments.contains(item)) {
                    it.moments.remove(item)
                }
            }
        }
        notifyDataSetChanged()
    }

    // Content items follow each header three per row; true when position ends a row.
    fun isLastColumn(position: Int): Boolean {
        // Each header takes one slot before its moments, and index ends on the last position of
        // the current partition. For partitions of 4 and 2 moments, the first ends at 4, so
        // position 3 gives (3-0)%3 = 0, which is true. The second ends at 7, so position 6 gives
        // (6-5)%3 = 1, which is false. A header position gives 0 and so returns true. A position
        // past the end returns false.
        var index = -1
        data.forEachIndexed { partitionIndex, momentGroup ->
            index += momentGroup.moments.size
            index++
            if (index >= position) {
                return (position - (index - momentGroup.moments.size)) % 3 == 0
            } else if (index < position) {
                return@forEachIndexed
            }
        }
        return false
    }


    companion object {
        private const val TAG = "MomentPartitionAdapter"
    }

}
