/*
 * Keeps a mutable list of items behind a RecyclerView adapter and binds each position's item to
 * its view holder. Its add, push, remove, replace and clear operations edit the list and then send
 * the matching RecyclerView change notification. Subclasses can override onDataChanged to react
 * after most edits, though clear, replaceItemAtPos and pushItems never call it. With
 * preventDuplications set, single adds skip items already present by equality, while bulk adds
 * move existing items to the end.
 */
package wix.com.mediamanager.commons.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<M, VH : BaseViewHolder<M>>(
    initItems: List<M> = listOf(),
    private val preventDuplications: Boolean = false
) : RecyclerView.Adapter<VH>() {

    var onItemClick: (position: Int) -> Unit = {}
    var onItemLongClick: (position: Int) -> Boolean = { false }

    protected val data: MutableList<M> = initItems.toMutableList()

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(viewholder: VH, position: Int) {
        viewholder.bind(data[position])
    }

    /**
     * Replaces the whole list and runs the hook but sends no RecyclerView notification, so the
     * caller must notify, as updateItems does.
     */
    private fun setItemDontNotify(collection: Collection<M>) {
        data.clear()
        data.addAll(collection)
        onDataChanged()
    }

    fun updateItems(newItems: Collection<M>) {
        setItemDontNotify(newItems)
        notifyDataSetChanged()
    }

    /**
     * An index past the end appends: with 3 items and index 7 the item lands at 3 and position 3
     * is notified. A negative index, or an equal item already held when duplicates are prevented,
     * returns false and changes nothing.
     */
    private fun addItemAt(o: M, index: Int): Boolean {
        var position = index

        if (position < 0) {
            return false
        }

        if (preventDuplications && data.indexOf(o) != -1) {
            return false
        }

        if (position >= data.size) {
            data.add(o)
            position = data.size - 1
        } else {
            data.add(position, o)
        }

        onDataChanged()
        notifyItemInserted(position)

        return true
    }

    fun pushItem(o: M): Boolean = addItemAt(o, 0)

    /**
     * Inserts the collection at the front in its own order with one range notification; neither
     * the duplicate check nor onDataChanged applies here.
     */
    fun pushItems(items: Collection<M>) {
        if(items.isNotEmpty()) {
            data.addAll(0, items)
            notifyItemRangeInserted(0, items.size)
        }
    }

    private fun addItem(o: M): Boolean = addItemAt(o, data.size)

    fun addItems(items: Collection<M>) {

        if (preventDuplications) {
            // Items already held are dropped first, so each comes back once, at the end.
            val intersection = data.intersect(items)
            if (intersection.isNotEmpty()) {
                data.removeAll(intersection)
            }
            data.addAll(items)
            notifyDataSetChanged()
        } else {
            // The old size is taken before adding so the range starts there: 4 items plus 2 new
            // ones notifies positions 4 and 5.
            val from = data.size
            data.addAll(items)
            notifyItemRangeInserted(from, items.size)
        }

        onDataChanged()
    }

    /**
     * indexOf gives -1 for an absent item, which removeItemAt rejects, so removing it is a no-op
     * returning false; only the first equal item is removed.
     */
    private fun removeItem(o: M): Boolean = removeItemAt(data.indexOf(o))

    fun removeItemAt(i: Int): Boolean = when {
        i < 0 || i >= data.size -> false
        else -> {
            data.removeAt(i)
            onDataChanged()
            notifyItemRemoved(i)
            true
        }
    }

    protected open fun onDataChanged() {}

    operator fun minusAssign(o: M) {
        removeItem(o)
    }

    operator fun plusAssign(items: List<M>) {
        addItems(items)
    }

    operator fun plusAssign(o: M) {
        addItem(o)
    }

    /**
     * Out-of-range indexes yield null instead of throwing.
     */
    operator fun get(i: Int): M? {
        if (i >= 0 && i < data.size) {
            return data[i]
        }
        return null
    }

    fun replaceItemAtPos(i: Int, o: M) {
        if (i >= 0 && i <= itemCount - 1) {
            data[i] = o
            notifyItemChanged(i)
        }
    }

    /**
     * By default no notification is sent, and onDataChanged is not called either way.
     */
    fun clear(shouldNotify: Boolean = false) {
        data.clear()
        if (shouldNotify) {
            notifyDataSetChanged()
        }
    }
}
