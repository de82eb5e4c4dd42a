package wix.com.mediamanager.mediaitem.adapter

/**
 * A function object that returns false for every Int, whatever its value.
 */
object LoadMoreViewHolder3: (Int) -> Boolean {

    operator override fun invoke(color: Int): Boolean {
        return false
    }
}
