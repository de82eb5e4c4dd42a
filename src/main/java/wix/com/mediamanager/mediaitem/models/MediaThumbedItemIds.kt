package wix.com.mediamanager.mediaitem.models

/**
 * Hands out item ids derived from a seed (e.g. a hash). The same seed always gets the same id, so
 * a file listed again keeps its id; a seed whose id is taken by another seed, or is one of the
 * marker ids (NO_THUMB's -100, the load-more row's -666), gets the next free id after it.
 */
object MediaThumbedItemIds {
    private val idsBySeed = mutableMapOf<Long, Long>()
    private val takenIds = mutableSetOf(-100L, LoadMoreMediaThumbedItem.LOAD_MORE_ID)

    @Synchronized
    fun getNextMediaThumbedItemId(seed: Number): Long = idsBySeed.getOrPut(seed.toLong()) {
        var id = seed.toLong()
        while (!takenIds.add(id)) id++
        id
    }
}
