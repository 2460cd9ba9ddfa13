/*
 * Keeps the result of ArrayMap's hashCode in a field and recomputes it only after a mutating call
 * has reset that field.
 */
package app.util;

// Array map that caches its hash code until the map is modified.
public final class HashCacheMap<K, V> extends androidx.collection.ArrayMap<K, V> {

    /**
     * Zero means not yet computed, so a map whose real hash is 0, such as an empty one, recomputes
     * on every hashCode call.
     */
    private int cachedHash;

    @Override
    public void clear() {
        // Reset before delegating so the next hashCode call sees the new contents; the other
        // mutating overrides below do the same.
        this.cachedHash = 0;
        super.clear();
    }

    @Override
    public int hashCode() {
        if (this.cachedHash == 0) {
            this.cachedHash = super.hashCode();
        }

        return this.cachedHash;
    }

    @Override
    public void putAll(androidx.collection.SimpleArrayMap<? extends K, ? extends V> map) {
        this.cachedHash = 0;
        super.putAll(map);
    }

    @Override
    public V removeAt(int index) {
        this.cachedHash = 0;
        return super.removeAt(index);
    }

    @Override
    public V setValueAt(int index, V value) {
        this.cachedHash = 0;
        return super.setValueAt(index, value);
    }

    @Override
    public V put(K key, V value) {
        this.cachedHash = 0;
        return super.put(key, value);
    }
}
