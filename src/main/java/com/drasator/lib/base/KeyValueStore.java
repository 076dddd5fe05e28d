/*
 * Keeps string-keyed objects in an ordered list, which BaseActivity uses to carry state across
 * configuration changes.
 */
package com.drasator.lib.base;

import java.util.ArrayList;

public class KeyValueStore {

    ArrayList<Entry> entries = new ArrayList<Entry>();

    public KeyValueStore() {
    }

    /**
     * Linear search; returns the first matching index or -1.
     */
    private int indexOfKey(String key) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getKey().equals(key))
                return i;
        }
        return -1;
    }

    public Entry getEntry(String key) {
        int index = indexOfKey(key);
        // null means the key is absent.
        return index > -1 ? entries.get(index) : null;
    }

    /**
     * Always appends, so putting a key twice keeps both entries, and getEntry keeps returning the
     * earlier value.
     */
    public void put(String key, Object value) {
        entries.add(new Entry().setKey(key).setValue(value));
    }

    public class Entry {
        private String key;
        private Object value;

        public Entry setValue(Object value) {
            this.value = value;
            return this;
        }

        public Entry setKey(String key) {
            this.key = key;
            return this;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }
    }
}
