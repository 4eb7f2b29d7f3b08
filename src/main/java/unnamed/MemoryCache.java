/*
 * Keeps values in a synchronized map together with their store time in whole seconds, and expires
 * them lazily: get drops an entry older than the shared expirySeconds, and a value of zero or less
 * turns off both put and get.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class MemoryCache {
    private class CacheEntry {
        final Object value;
        final long timestamp;

        CacheEntry(Object value) {
            this.value = value;
            this.timestamp = System.currentTimeMillis() / 1000L;
        }
    }
    private Map<String, CacheEntry> entries;
    /**
     * This field is static, so one setting governs every instance; the default 0 keeps caching
     * off.
     */
    static long expirySeconds = 0;

    public MemoryCache() {
        this.entries = Collections.synchronizedMap(new HashMap<String, CacheEntry>());
    }

    public void put(String key, Object value) {
        if (!isDisabled()) this.entries.put(key, new CacheEntry(value));
    }

    public <T> T get(String key) {
        if (this.isDisabled()) return null;

        final CacheEntry entry = this.entries.get(key);
        if (entry != null) {
            if (this.isExpired(entry)) {
                this.remove(key);
                return null;
            }

            return (T) entry.value;
        }

        return null;
    }

    private boolean isExpired(CacheEntry entry) {
        final long now = System.currentTimeMillis() / 1000L;
        // The test is strictly greater: with expirySeconds 60, an entry stored at second 100 is
        // still returned at 160 and dropped at 161.
        return (now - entry.timestamp) > expirySeconds;
    }

    public void clear() {
        this.entries.clear();
    }

    public void remove(String key) {
        this.entries.remove(key);
    }

    private boolean isDisabled() {
        return (expirySeconds <= 0);
    }
}
