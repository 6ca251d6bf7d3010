package com.allevan.android.goevent.gcframework;

import android.graphics.Bitmap;

import com.bumptech.glide.util.LruCache;

/**
 * Process-wide bitmap cache keyed by string, created on first use.
 */
public class ImageCache {

    private static ImageCache instance;
    private LruCache cache;

    private ImageCache() {
        // The limit is maxMemory/1024, in kilobytes as each bitmap counts by its size. The int cast
        // applies before the division, so a 256 MiB heap gives 268435456 / 1024 = 262144.
        this.cache = new LruCache<String, Bitmap>((int) Runtime.getRuntime().maxMemory() / 1024) {
            @Override
            protected int getSize(Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public Bitmap get(String key) {
        return  (Bitmap) cache.get(key);
    }

    public void flush() {
        // Empties the cache; the instance stays usable.
        cache.clearMemory();
    }
}
