/*
 * Stand-in for the Firebase Realtime Database client, reading its tree from a JSON file (see
 * DatabaseReference). Only the members the app calls are present.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The data found at one location of the tree: a JSONObject (a node with children), a String,
 * Number or Boolean (a leaf), or null when nothing is stored there. As in the real database, empty
 * objects and JSON nulls count as nothing stored, and a JSON array is a node whose children are
 * keyed "0", "1", ...
 */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The data at a relative path below this location ("a" or "a/b"); never null. */
    public DataSnapshot child(String path) {
        return new DataSnapshot(lookup(value, split(path)));
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * The stored value as the given type, or null when nothing is stored here. A value of another
     * type is not converted: like the real client, it fails (here with a ClassCastException).
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (!valueType.isInstance(value)) {
            throw new ClassCastException("Failed to convert value of type "
                    + value.getClass().getName() + " to " + valueType.getName());
        }
        return valueType.cast(value);
    }

    /** Splits a path on '/', dropping empty segments, and rejects the characters keys may not hold. */
    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            for (int i = 0; i < segment.length(); i++) {
                char c = segment.charAt(i);
                if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 32 || c == 127) {
                    throw new IllegalArgumentException("Invalid Firebase Database path: " + path
                            + ". Paths must be non-empty strings and can't contain"
                            + " \".\", \"#\", \"$\", \"[\", or \"]\"");
                }
            }
            segments.add(segment);
        }
        return segments;
    }

    /** Walks from node down the segments; null when a step is missing. */
    static Object lookup(Object node, List<String> segments) {
        node = normalize(node);
        for (String segment : segments) {
            if (node instanceof JSONObject) {
                node = normalize(((JSONObject) node).opt(segment));
            } else if (node instanceof JSONArray) {
                int index;
                try {
                    index = Integer.parseInt(segment);
                } catch (NumberFormatException e) {
                    return null;
                }
                node = normalize(((JSONArray) node).opt(index));
            } else {
                return null;
            }
        }
        return node;
    }

    private static Object normalize(Object node) {
        if (node == null || node == JSONObject.NULL) {
            return null;
        }
        if (node instanceof JSONObject && ((JSONObject) node).length() == 0) {
            return null;
        }
        if (node instanceof JSONArray && ((JSONArray) node).length() == 0) {
            return null;
        }
        return node;
    }
}
