/*
 * Maps each entry's key() to the entry, so a later put with the same key replaces the earlier one;
 * reads and writes take the same Mutex.
 */
package unnamed

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 基于挂起函数和互斥锁的协程安全缓存
 */
class SuspendCache {
    private val cache: MutableMap<Long, CacheEntry> = mutableMapOf()
    private val mutex = Mutex()
    suspend fun putItem(entry: CacheEntry){
        mutex.withLock { cache[entry.key()] = entry }
    }

    suspend fun getItem(key: Long): CacheEntry? {
        return mutex.withLock { cache[key] }
    }
}
