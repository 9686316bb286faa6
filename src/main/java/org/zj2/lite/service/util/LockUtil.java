package org.zj2.lite.service.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class LockUtil {

    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    /**
     * Runs the action only when no other thread holds the key's lock; never waits.
     */
    public static void tryExecute(String key, Runnable action) {
        // One lock per distinct key is kept for the life of the process.
        ReentrantLock lock = LOCKS.computeIfAbsent(key, k -> new ReentrantLock());
        // The lock is reentrant, so a thread already running an action for this key runs the
        // nested one too.
        if(lock.tryLock()) {
            try {
                action.run();
            } finally {
                lock.unlock();
            }
        }
    }
}
