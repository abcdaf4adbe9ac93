/*
 * A two-level map: an outer ConcurrentHashMap from the first key to an inner ConcurrentHashMap
 * from the second key to the value. put creates an inner map the first time a first key is used.
 * Getters and removers either address one inner map or walk all of them. Several getters return
 * the live inner maps or views, not copies.
 */
package cn.drabevex.easyandroid.bind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 存放双键对应值的键值对
 */
public class DoubleKeyValueMap <K1, K2, V>{
    /**
     * Inner maps are created only by put, but remove(key1, key2) can leave an inner map empty
     * while its first key stays present.
     */
    private ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> k1_k2V_map = new ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>>();

    /**
     * 将value添加到集合
     *
     * @param key1
     * @param key2
     * @param value
     */
    public void put(K1 key1, K2 key2, V value) {
        // ConcurrentHashMap rejects null keys and values, so a put with any null is dropped
        // silently instead of throwing.
        if (key1 == null || key2 == null || value == null) {
            return;
        }
        ConcurrentHashMap<K2, V> list = null;
        // The null branch below is reached only if key1 disappears between containsKey and get,
        // because ConcurrentHashMap never stores null values.
        if (k1_k2V_map.containsKey(key1)) {
            list = k1_k2V_map.get(key1);
            if (list != null) {
                list.put(key2, value);
            } else {
                list = new ConcurrentHashMap<K2, V>();
                list.put(key2, value);
                k1_k2V_map.put(key1, list);
            }
        } else {
            list = new ConcurrentHashMap<K2, V>();
            list.put(key2, value);
            k1_k2V_map.put(key1, list);
        }
    }

    public Set<K1> getFirstKeys() {
        // A live view backed by the outer map, so later puts and removes show through it.
        return k1_k2V_map.keySet();
    }

    /**
     * 获取一级key下的所有数据
     *
     * @param key1
     * @return
     */
    public ConcurrentHashMap<K2, V> get(K1 key1) {
        // Returns the live inner map, not a copy: changes made through it alter this structure.
        // Returns null when key1 is absent.
        return k1_k2V_map.get(key1);
    }

    /**
     * 获取两级key对应的值
     *
     * @param key1
     * @param key2
     * @return
     */
    public V get(K1 key1, K2 key2) {
        ConcurrentHashMap<K2, V> list = k1_k2V_map.get(key1);
        return list == null ? null : list.get(key2);
    }

    /**
     * 获取一级key下的所有值
     *
     * @param key1
     * @return
     */
    public Collection<V> getAllValues(K1 key1) {
        ConcurrentHashMap<K2, V> list = k1_k2V_map.get(key1);
        // Returns null, not an empty collection, when key1 is absent. A key whose entries were all
        // removed yields an empty collection instead.
        return list == null ? null : list.values();
    }

    /**
     * 获取集合中的所有值
     *
     * @return
     */
    public Collection<V> getAllValues() {
        // keySet never returns null, so a list is always produced, empty when nothing is stored.
        // Values from each inner map are appended in iteration order, and duplicate values are
        // kept.
        Set<K1> keys = k1_k2V_map.keySet();
        Collection<V> allValues = null;
        if (keys != null) {
            allValues = new ArrayList<V>();
            Collection<V> values;
            for (K1 key : keys) {
                values = k1_k2V_map.get(key).values();
                if (values != null) {
                    allValues.addAll(values);
                }
            }
        }
        return allValues;
    }

    /**
     * 查找相应ID事件是否存在
     *
     * @param key1
     * @param key2
     * @return
     */
    public boolean containsKey(K1 key1, K2 key2) {
        boolean isContains = false;
        if (k1_k2V_map.containsKey(key1)) {
            isContains = k1_k2V_map.get(key1).containsKey(key2);
        }
        return isContains;
    }

    /**
     * 查找相应1级ID事件是否存在
     *
     * @param key1
     * @return
     */
    public boolean containsKey(K1 key1) {
        return k1_k2V_map.containsKey(key1);
    }

    /**
     * 获取事件总数
     *
     * @return
     */
    public int size() {
        // Counts values across all inner maps. For {a:{x,y}, b:{z}}, the result is 3, not the 2
        // first keys.
        if (k1_k2V_map.size() == 0) {
            return 0;
        }
        int size = 0;
        for (ConcurrentHashMap<K2, V> list : k1_k2V_map.values()) {
            size += list.size();
        }
        return size;
    }

    /**
     * 删除某一级ID所有监听集合
     *
     * @param key1
     */
    public void remove(K1 key1) {
        k1_k2V_map.remove(key1);
    }

    /**
     * 删除某一个监听
     *
     * @param key1
     * @param key2
     */
    public void remove(K1 key1, K2 key2) {
        ConcurrentHashMap<K2, V> list = k1_k2V_map.get(key1);
        if (list != null) {
            // The inner map stays in place even once empty, so containsKey(key1) can still be true
            // afterwards.
            list.remove(key2);
        }
    }

    /**
     * 清空集合中所有数据
     */
    public void clear() {
        if (k1_k2V_map.size() > 0) {
            for (ConcurrentHashMap<K2, V> list : k1_k2V_map.values()) {
                // Inner maps are emptied first, so a caller still holding one from get(key1) sees
                // it cleared too.
                list.clear();
            }
            k1_k2V_map.clear();
        }
    }
}
