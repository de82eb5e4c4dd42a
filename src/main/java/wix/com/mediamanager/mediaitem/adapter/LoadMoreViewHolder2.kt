package wix.com.mediamanager.mediaitem.adapter

/**
 * A function object that returns false for every Int it is given.
 */
object LoadMoreViewHolder2: (Int) -> Boolean {

    override operator fun invoke(p1: Int): Boolean {
        return false
    }
}
