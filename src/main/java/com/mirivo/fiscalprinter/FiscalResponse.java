package com.mirivo.fiscalprinter;

public class FiscalResponse {
    private String[] keys;
    private String[] values;

    /**
     * Number of filled slots; entries at index capacity and beyond are unused, so lookups must
     * stop there.
     */
    private int capacity = 0;

    /**
     * The table never grows: at most elements pairs can be stored.
     */
    public FiscalResponse(int elements) {
        this.keys = new String[elements];
        this.values = new String[elements];
    }

    /**
     * Get value from table using key.
     * 
     * @param key
     *            key
     * @return value if key exists, otherwise null.
     */
    public String get(String key) {
        for (int i = 0; i < capacity; i++) {
            // The stored key is the receiver, so a null argument returns null without throwing; a
            // null stored key would throw here.
            if (keys[i].equals(key)) {
                return values[i];
            }
        }

        return null;
    }

    /**
     * Put key value pair to table.
     * 
     * @param key
     *            key
     * @param value
     *            value
     * @return true if value successfuly added, otherwise false.
     */
    public boolean put(String key, String value) {
        // A full table rejects every put, including a put that would only replace an existing key.
        if (capacity == keys.length) {
            return false;
        }

        // Linear scan: a repeated key overwrites its value in place and does not use a new slot.
        for (int i = 0; i < capacity; i++) {
            if (keys[i].equals(key)) {
                keys[i] = key;
                values[i] = value;
                return true;
            }
        }

        keys[capacity] = key;
        values[capacity] = value;
        capacity++;

        return true;
    }

    /**
     * Get number of saved values.
     * 
     * @return values count.
     */
    public int count() {
        return capacity;
    }

    public String[] getKeys() {
        String[] result = null;
        
        // With no entries this returns null, not an empty array; callers must check for null.
        if (capacity > 0) {
            result = new String[capacity];
            System.arraycopy(keys, 0, result, 0, capacity);
        }

        return result;
    }

    public String[] getValues() {
        String[] result = null;
        
        if (capacity > 0) {
            result = new String[capacity];
            System.arraycopy(values, 0, result, 0, capacity);
        }

        return result;
    }

    /**
     * Test if value exists.
     * 
     * @param key
     *            key to test.
     * @return true if contains a value for the specified key, otherwise false.
     */
    public boolean contains(String key) {
        // A key stored with a null value is reported as absent.
        return get(key) != null;
    }
}
