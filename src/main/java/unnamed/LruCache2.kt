package unnamed

import android.util.LruCache

/** A least-recently-used cache of any keys and values, holding at most maxSize entries. */
class LruCache2(maxSize: Int) : LruCache<Any, Any>(maxSize)
