// Stand-in for Firebase Realtime Database (not served here): a path in database.json, read at
// each request from the folder named by the system property firebase.dir (default stubs/firebase).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // Keys are not checked here. Firebase's child throws on keys with characters such as '.'
        // or '#'.
        return new DatabaseReference(path + "/" + pathString);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        try {
            // The file is read again on every call, on the calling thread. Firebase reads through
            // its own connection and cache.
            File file = new File(System.getProperty("firebase.dir", "stubs/firebase"), "database.json");
            Object node = new JSONTokener(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)).nextValue();
            for (String key : path.split("/")) {
                if (!key.isEmpty()) {
                    node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
                }
            }
            final DataSnapshot snapshot = new DataSnapshot(toValue(node));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(snapshot);
                }
            });
        } catch (IOException | JSONException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any read or parse failure cancels the request. Firebase cancels only for
                    // errors such as a denied permission.
                    listener.onCancelled(new DatabaseError());
                }
            });
        }
    }

    // Turns a JSON node into Firebase's Java values: HashMap, ArrayList, String, Long, Double,
    // Boolean, or null.
    private static Object toValue(Object node) throws JSONException {
        if (node instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) node).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(((JSONObject) node).get(key)));
            }
            return map;
        }
        if (node instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                list.add(toValue(((JSONArray) node).get(i)));
            }
            return list;
        }
        if (node instanceof Integer || node instanceof Long) {
            return ((Number) node).longValue();
        }
        if (node instanceof Number) {
            return ((Number) node).doubleValue();
        }
        return node == JSONObject.NULL ? null : node;
    }
}
