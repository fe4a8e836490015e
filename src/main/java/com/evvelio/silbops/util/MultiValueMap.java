/*
 * Stores one LinkedHashSet per key in a LinkedHashMap and creates the set on the first add for
 * that key; reads hand out unmodifiable views of those live sets.
 */
package com.evvelio.silbops.util;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps each key to a set of values. Keys, and each key's values, keep the order they were first
 * added in; two maps are equal when they hold the same keys with the same value sets.
 */
public class MultiValueMap<K, V> {

    private final Map<K, Set<V>> map = new LinkedHashMap<K, Set<V>>();

    /**
     * A value already in the key's set is not added again, so adding ("t", 1) twice leaves one
     * value.
     */
    public void add(K key, V value) {
        Set<V> values = map.get(key);
        if (values == null) {
            values = new LinkedHashSet<V>();
            map.put(key, values);
        }
        values.add(value);
    }

    /**
     * The values of {@code key}, empty when the key is absent.
     */
    public Collection<V> get(K key) {
        Set<V> values = map.get(key);
        // The view is live, so values added later under the key show through it; an absent key's
        // empty set is never attached to the map.
        return values == null ? Collections.<V>emptySet() : Collections.unmodifiableSet(values);
    }

    public Set<K> keys() {
        return Collections.unmodifiableSet(map.keySet());
    }

    /**
     * Builds a new set on each call; each entry's value set is an unmodifiable view of the live
     * set, not a copy.
     */
    public Set<Entry<K, V>> entries() {
        Set<Entry<K, V>> entries = new LinkedHashSet<Entry<K, V>>();
        for (Map.Entry<K, Set<V>> entry : map.entrySet()) {
            entries.add(new Entry<K, V>(entry.getKey(), entry.getValue()));
        }
        return entries;
    }

    @Override
    public boolean equals(Object obj) {
        // LinkedHashMap and LinkedHashSet equality ignore order, so maps filled in different
        // orders are still equal.
        return obj instanceof MultiValueMap && map.equals(((MultiValueMap<?, ?>) obj).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }

    /**
     * One key and its set of values.
     */
    public static class Entry<K, V> extends AbstractMap.SimpleImmutableEntry<K, Set<V>> {

        Entry(K key, Set<V> values) {
            super(key, Collections.unmodifiableSet(values));
        }
    }
}
