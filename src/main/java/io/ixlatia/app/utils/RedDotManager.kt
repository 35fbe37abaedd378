/*
 * Keeps an in-memory store of symbols keyed by _id and of the newest feed, and passes updates to
 * registered listeners through one shared instance. updateSymbols merges the new symbols into the
 * map and then hands every symbol listener the whole map. notifyFeedUpdate passes the model to
 * each feed listener. Listeners live in HashSets, so registration depends on equals and hashCode,
 * and each listener is kept once.
 */
package io.ixlatia.app.utils

import io.ixlatia.app.model.FeedNewestModel
import io.ixlatia.app.model.SymbolModel

class RedDotManager {

    companion object {
        private var instance: RedDotManager? = null
        fun getInstance(): RedDotManager {
            if (null == instance) {
                instance = RedDotManager()
            }
            return instance as RedDotManager
        }
    }

    /**
     * Entries are added or replaced but never removed, so the map grows across calls. Listeners
     * receive this live map itself, not a copy.
     */
    private var symbolMap: HashMap<String, SymbolModel> = HashMap()
    private var newestFeed: FeedNewestModel? = null
    private var feedListeners: HashSet<FeedListener> = HashSet()
    private var symbolListeners: HashSet<SymbolListener> = HashSet()

    /**
     * newestFeed is assigned inside the loop, so it changes only when at least one feed listener
     * is registered.
     */
    fun notifyFeedUpdate(newestModel: FeedNewestModel) {
        feedListeners.forEach({
            newestFeed = newestModel
            it.onFeedUpdated(newestFeed as FeedNewestModel)
        })
    }

    /**
     * A null listener is ignored.
     */
    fun addFeedListener(listener: FeedListener?) {
        listener?.apply {
            if (!feedListeners.contains(listener)) {
                feedListeners.add(listener)
            }
        }
    }

    fun addSymbolListener(listener: SymbolListener?) {
        listener?.apply {
            if (!symbolListeners.contains(listener)) {
                symbolListeners.add(listener)
            }
        }
    }

    fun updateSymbols(symbols: List<SymbolModel>) {
        symbols.forEach {
            // A later symbol with the same _id replaces an earlier one; for example, two symbols
            // with _id "a" leave only the second.
            symbolMap.put(it._id, it)
        }

        symbolListeners.forEach {
            it.onSymbolsUpdated(symbolMap)
        }
    }

    fun removeFeedListener(listener: FeedListener?) {
        listener?.apply {
            if (feedListeners.contains(listener)) {
                feedListeners.remove(listener)
            }
        }
    }

    fun removeSymbolListener(listener: SymbolListener?) {
        listener?.apply {
            if (symbolListeners.contains(listener)) {
                symbolListeners.remove(listener)
            }
        }
    }

    interface FeedListener {
        fun onFeedUpdated(newestModel: FeedNewestModel)
    }

    interface SymbolListener {
        fun onSymbolsUpdated(symbols: HashMap<String, SymbolModel>)
    }
}
