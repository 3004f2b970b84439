/*
 * Keeps decoded bitmaps in memory under string keys, measuring entries in kilobytes and evicting
 * the least recently used once the total passes the limit, which defaults to a third of the heap.
 */
package talbevan.com.cachebitmap;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class MemoryCache  extends LruCache<String, Bitmap> {

    public static int getDefaultLruCacheSize() {
        // maxMemory is in bytes, so a 96 MB heap gives 98304 KB and a default limit of 32768.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        return maxMemory/3;
    }

    public MemoryCache() {
        this(getDefaultLruCacheSize());
    }

    public  MemoryCache(int size) {
        super(size);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    public Bitmap getBitmap(String key) {
        return get(key);
    }

    public void removeBitmap(String key) {
        remove(key);
    }

    public boolean putBitmap(String key, Bitmap bitmap) {
        if ((null == bitmap) || (null == key)) return false;
        put(key, bitmap);
        return true;
    }
}
