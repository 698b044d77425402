/*
 * Drives a RecyclerView from an ObservableArrayList, inflating each row's layout through data
 * binding and turning list changes into RecyclerView notifications. getItemViewType asks the
 * subclass for a layout resource per item, and onCreateViewHolder inflates exactly that resource,
 * so the view type doubles as the layout id. onBindViewHolder hands the binding to the subclass
 * hooks, then attaches item, long-click and child-view click handlers that read the adapter
 * position at click time. One list callback is registered on items only while the adapter is
 * attached, and the items setter moves it to a newly assigned list.
 */
package ads.impl.base

import android.databinding.DataBindingUtil
import android.databinding.ObservableArrayList
import android.databinding.ObservableList
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 *多布局统一Adapter，DataBinding方式
 * @param Model: Any
 */
abstract class BaseDataBindingAdapter<Model : Any> : RecyclerView.Adapter<DataBindingViewHolder>() {
    /**
     * 数据源
     */
    var items: ObservableArrayList<Model> = ObservableArrayList()
        set(value) {
            // The callback moves only when a different list instance is assigned while attached;
            // assigning the same list, as the list callbacks below do with sender, leaves
            // registration alone, and while detached onAttachedToRecyclerView later registers on
            // whatever list items then holds.
            if (field !== value && attachedToRecyclerView) {
                field.removeOnListChangedCallback(onListChangedCallback)
                value.addOnListChangedCallback(onListChangedCallback)
            }
            field = value
        }

    /**
     * Whether the adapter is attached, so the callback follows a newly assigned list
     */
    private var attachedToRecyclerView = false
    /**
     * 数据更新时，自动更新UI
     */
    var autoNotifyDataSetChanged = true

    /**
     * 长按事件
     */
    private var itemLongClickListener: ((Model, Int) -> Boolean)? = null

    /**
     * 点击事件
     */
    private var itemClickListener: ((Model, Int) -> Unit)? = null

    /**
     * 子控件点击事件
     */
    private var childClick: MutableMap<Int, ((View, Model, Int) -> Unit)?>? = null

    /**
     * 绑定数据源
     * @param holder DataBindingViewHolder
     * @param position Int
     */
    override fun onBindViewHolder(holder: DataBindingViewHolder, position: Int) {
        //自动注入dataBinding
        onBindItem(holder.itemView, holder.binding, items[position])
        // Runs right after the deprecated three-argument hook, so a subclass that overrides either
        // hook is still called on every bind.
        onBindItem(holder.itemView, holder.binding, items[position], position)
        // Handlers are reattached on every bind, and the position argument is not used inside
        // them, since each handler reads holder.adapterPosition when the click happens.
        addItemClick(holder, position)
        addItemLongClick(holder, position)
        addChildClick(holder, position)
    }

    /**
     * 创建布局
     * @param parent ViewGroup
     * @param viewType Int
     * @return DataBindingViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataBindingViewHolder {
        // viewType is the layout id that getLayoutRes returned through getItemViewType, so an item
        // whose getLayoutRes gives layout L gets a row inflated from L; attachToParent is false
        // because RecyclerView adds the row itself.
        val binding: ViewDataBinding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            viewType,
            parent,
            false
        )
        return DataBindingViewHolder(binding.root).apply {
            this.binding = binding
        }
    }

    /**
     *是一个回调，它返回布局的id
     * @param item Model
     * @param position Int
     * @return Int
     */
    abstract fun getLayoutRes(item: Model, position: Int): Int

    /**
     *如果想在xml中绑定属性，重写此方法
     * @deprecated use  four prams function
     * BaseDataBindingAdapter.onBindItem(itemView: View, bing: ViewDataBinding, item: Model,position: Int)
     * @param itemView View
     * @param bing ViewDataBinding
     * @param item Model
     */
    @Deprecated("use  four prams function BaseDataBindingAdapter.onBindItem(itemView: View, bing: ViewDataBinding, item: Model,position: Int)")
    open fun onBindItem(itemView: View, bing: ViewDataBinding, item: Model,) {}

    /**
     *如果想在xml中绑定属性，重写此方法
     * @param itemView View
     * @param bing ViewDataBinding
     * @param item Model
     */
    open fun onBindItem(itemView: View, bing: ViewDataBinding, item: Model, position: Int) {}

    /**
     * The full refresh makes already bound rows run addItemClick again, which is where a non-null
     * listener gets attached to their views.
     */
    fun setOnItemClickListener(onItemClick: ((Model, Int) -> Unit)?) {
        itemClickListener = onItemClick
        notifyDataSetChanged()
    }

    fun setOnItemLongClickListener(callback: ((Model, Int) -> Boolean)?) {
        itemLongClickListener = callback
        notifyDataSetChanged()
    }

    /**
     * (View, Model, Int) -> Unit
     * @param viewId Int 需要添加点击的是id
     * @param onItemChildClick ((View, Model, Int) -> Unit)?
     */
    fun addOnChildClickListener(
        viewId: Int,
        onItemChildClick: ((View, Model, Int) -> Unit)?,
    ) {
        // The map is created on first use; put replaces any earlier listener for the same view id,
        // and a null listener stays in the map, so clicks on that view do nothing.
        if (childClick == null) {
            childClick = mutableMapOf()
        }
        childClick?.put(viewId, onItemChildClick)
        notifyDataSetChanged()
    }

    /**
     * 添加子控件点击事件
     * @param holder DataBindingViewHolder
     * @param position Int
     */
    private fun addChildClick(holder: DataBindingViewHolder, position: Int) {
        // Every registered id is looked up in each row, and rows whose layout lacks it are skipped
        // because findViewById returns null, so different layouts can share one set of child
        // listeners.
        childClick?.let {
            for (entry in it) {
                holder.itemView.findViewById<View>(entry.key)?.also { child ->
                    // the listener is looked up when clicked, not when bound
                    child.setOnClickListener { view ->
                        val pos = holder.adapterPosition
                        // NO_POSITION means the holder is no longer tied to a current item, for
                        // example while its removal is pending, so items is not indexed then.
                        if (pos != RecyclerView.NO_POSITION) {
                            entry.value?.let { it(view, items[pos], pos) }
                        }
                    }
                }
            }
        }
    }

    /**
     * 添加长按方法监听
     * @param holder DataBindingViewHolder
     * @param position Int
     */
    private fun addItemLongClick(holder: DataBindingViewHolder, position: Int) {
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener {
                val pos = holder.adapterPosition
                // Returning false leaves the long press unconsumed; the elvis also turns a
                // listener cleared after binding into false.
                if (pos == RecyclerView.NO_POSITION) false
                else itemLongClickListener?.invoke(items[pos], pos) ?: false

            }
        }
    }

    /**
     * 添加点击事件
     * @param holder DataBindingViewHolder
     * @param position Int
     */
    private fun addItemClick(holder: DataBindingViewHolder, position: Int) {
        // The bound position goes stale once rows shift without rebinding, so the handler reads
        // adapterPosition on click; after one item is inserted above row 3, that row reports 4.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener {
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    itemClickListener?.invoke(items[pos], pos)
                }
            }
        }
    }

    /**
     * Items that share a layout share a view type and therefore recycled holders.
     */
    override fun getItemViewType(position: Int): Int {
        return getLayoutRes(items[position], position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The callback watches the list held in items while the adapter is attached, moves with
        // items when a new list is assigned, and is removed from that list on detach.
        this.attachedToRecyclerView = true
        this.items.addOnListChangedCallback(this.onListChangedCallback)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Clearing the flag first keeps a later items assignment from registering the callback on
        // a new list while detached.
        this.attachedToRecyclerView = false
        this.items.removeOnListChangedCallback(this.onListChangedCallback)
    }

    /**
     * list 更新回调
     */
    private val onListChangedCallback = object :
        ObservableList.OnListChangedCallback<ObservableArrayList<Model>>() {
        override fun onChanged(sender: ObservableArrayList<Model>) {
            handleChanged(sender)
        }

        override fun onItemRangeChanged(
            sender: ObservableArrayList<Model>,
            positionStart: Int,
            itemCount: Int,
        ) {
            handleRangeChanged(sender, positionStart, itemCount)
        }

        override fun onItemRangeInserted(
            sender: ObservableArrayList<Model>,
            positionStart: Int,
            itemCount: Int,
        ) {
            handleRangeInserted(sender, positionStart, itemCount)
        }

        override fun onItemRangeMoved(
            sender: ObservableArrayList<Model>,
            fromPosition: Int,
            toPosition: Int,
            itemCount: Int,
        ) {
            handleRangeMoved(sender, fromPosition, toPosition, itemCount)
        }

        override fun onItemRangeRemoved(
            sender: ObservableArrayList<Model>,
            positionStart: Int,
            itemCount: Int,
        ) {
            handleRangeRemoved(sender, positionStart, itemCount)
        }

        // Each handler first stores sender into items; sender is the list the callback is
        // registered on, normally already items, so the setter's identity check leaves the
        // registration as it is.
        fun handleChanged(sender: ObservableArrayList<Model>) {
            this@BaseDataBindingAdapter.items = sender
            // With autoNotifyDataSetChanged false, items is still updated but the RecyclerView is
            // not told, so the caller has to notify it.
            if (autoNotifyDataSetChanged) {
                this@BaseDataBindingAdapter.notifyDataSetChanged()
            }
        }

        fun handleRangeRemoved(
            sender: ObservableArrayList<Model>,
            positionStart: Int,
            itemCount: Int,
        ) {
            this@BaseDataBindingAdapter.items = sender
            if (autoNotifyDataSetChanged) {
                // The range passes through unchanged: removing two items from index 5 reports
                // positions 5 and 6 as removed.
                this@BaseDataBindingAdapter.notifyItemRangeRemoved(positionStart, itemCount)
            }
        }


        fun handleRangeMoved(
            sender: ObservableArrayList<Model>,
            fromPosition: Int,
            toPosition: Int,
            itemCount: Int,
        ) {
            this@BaseDataBindingAdapter.items = sender
            if (autoNotifyDataSetChanged) {
                // Only fromPosition and toPosition reach the RecyclerView; itemCount is not passed
                // on.
                this@BaseDataBindingAdapter.notifyItemMoved(fromPosition, toPosition)
            }
        }

        fun handleRangeInserted(
            sender: ObservableArrayList<Model>,
            positionStart: Int,
            itemCount: Int,
        ) {
            this@BaseDataBindingAdapter.items = sender
            if (autoNotifyDataSetChanged) {
                this@BaseDataBindingAdapter.notifyItemRangeInserted(positionStart, itemCount)
            }
        }

        fun handleRangeChanged(
            sender: ObservableArrayList<Model>,
            positionStart: Int,
            itemCount: Int,
        ) {
            this@BaseDataBindingAdapter.items = sender
            if (autoNotifyDataSetChanged) {
                this@BaseDataBindingAdapter.notifyItemRangeChanged(positionStart, itemCount)
            }
        }

    }

}
