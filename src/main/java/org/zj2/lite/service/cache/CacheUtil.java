package org.zj2.lite.service.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * In-memory cache keyed by type and key; a value set with a timeout is gone once it passes. get
 * calls the loader on a miss and keeps a non-null result.
 */
public class CacheUtil {

    public static final CacheUtil DEF_CACHE = new CacheUtil();

    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    public <T> T get(Class<T> type, String key, Function<String, T> loader) {
        // The type's name is part of the key, so the same key under two types holds two entries.
        Object[] entry = entries.get(type.getName() + ':' + key);
        // An entry whose time equals now counts as expired. Expired entries stay in the map until
        // overwritten.
        if(entry != null && (long)entry[1] > System.currentTimeMillis()) {
            return type.cast(entry[0]);
        }
        // Concurrent misses may each call the loader. A null result is not kept, so the next get
        // loads again.
        T value = loader.apply(key);
        if(value != null) {
            set(type, key, value);
        }
        return value;
    }

    public <T> void set(Class<T> type, String key, T value) {
        // Long.MAX_VALUE as the expiry time means the entry never expires.
        entries.put(type.getName() + ':' + key, new Object[]{value, Long.MAX_VALUE});
    }

    public <T> void set(Class<T> type, String key, T value, long timeoutMillis) {
        // A timeout near Long.MAX_VALUE overflows the sum into the past, so the entry is expired
        // at once.
        entries.put(type.getName() + ':' + key, new Object[]{value, System.currentTimeMillis() + timeoutMillis});
    }
}
