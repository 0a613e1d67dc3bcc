// Stand-in for the Firebase Realtime Database: a small in-memory tree (maps of String, Long, Double
// and Boolean leaves) shared by the whole JVM. It starts empty, or from the JSON file (Firebase's
// export shape) named by the system property firebase.database.file. Listeners are called later
// on the main looper with a deep copy, and lasting ones again after every write that touches them
// until they are removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {
    static final Gson GSON = new Gson();
    // Firebase's key order: integer-like keys numerically first, then the others as strings.
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = intKey(a), y = intKey(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long pushSeq = new Random().nextLong() >>> 2;
    private static FirebaseDatabase instance;
    private static Object root;
    private static final List<Object[]> listeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            // Unlike Firebase, which loads data from its servers, this stub seeds its whole tree
            // once from a local JSON file named by this system property; when the property is
            // missing or empty the tree starts empty.
            String file = System.getProperty("firebase.database.file");
            if (file != null && file.length() > 0) {
                try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                    root = toNode(JsonParser.parseReader(in));
                } catch (IOException e) {
                    throw new RuntimeException("Cannot read firebase.database.file " + file, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    static synchronized void write(String path, Object node) {
        root = put(root, segments(path), 0, node);
        for (Object[] l : listeners) {
            String at = ((Query) l[0]).path;
            // Every lasting listener whose path is at, above or below the written path is posted
            // again, even when the stored value did not change; Firebase raises no value event
            // when the data is unchanged.
            if (at.isEmpty() || path.isEmpty() || at.equals(path) || at.startsWith(path + "/") || path.startsWith(at + "/"))
                post((Query) l[0], (ValueEventListener) l[1]);
        }
    }

    static synchronized void listen(Query query, ValueEventListener listener, boolean lasting) {
        if (lasting) listeners.add(new Object[]{query, listener});
        post(query, listener);
    }

    /**
     * This removes the listener from every query it was added to. Firebase's removeEventListener
     * removes it only from the query or location it is called on.
     */
    static synchronized void unlisten(ValueEventListener listener) {
        for (Iterator<Object[]> i = listeners.iterator(); i.hasNext(); )
            if (i.next()[1] == listener) i.remove();
    }

    private static void post(Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot = query.snapshot(copy(get(root, query.path)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    // Sets value (null removes) at segs[i..] under node; returns the new node, null when left empty.
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> map = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(KEYS);
        Object child = put(map.get(segs[i]), segs, i + 1, value);
        if (child == null) map.remove(segs[i]);
        else map.put(segs[i], child);
        return map.isEmpty() ? null : map;
    }

    static Object get(Object node, String path) {
        for (String s : segments(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) map.put(e.getKey(), copy(e.getValue()));
        return map;
    }

    static String join(String base, String path) {
        StringBuilder b = new StringBuilder(base);
        for (String s : path.split("/"))
            if (s.length() > 0) b.append(b.length() > 0 ? "/" : "").append(s);
        return b.toString();
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static Integer intKey(String k) {
        if (!k.matches("-?(0|[1-9][0-9]{0,9})") || k.equals("-0")) return null;
        long v = Long.parseLong(k);
        return v == (int) v ? Integer.valueOf((int) v) : null;
    }

    // Unique keys in time order: 8 characters of milliseconds, then 12 of a rising counter.
    static synchronized String pushKey() {
        char[] c = new char[20];
        // Firebase fills the last 12 characters of a push key with random bits, bumping them only
        // within the same millisecond. This stub instead counts up on every call from a random
        // start, so keys also rise within one millisecond.
        long now = System.currentTimeMillis(), seq = ++pushSeq;
        for (int i = 7; i >= 0; i--, now >>>= 6) c[i] = PUSH_CHARS.charAt((int) (now & 63));
        for (int i = 19; i >= 8; i--, seq >>>= 6) c[i] = PUSH_CHARS.charAt((int) (seq & 63));
        return new String(c);
    }

    // Firebase's value order: null, booleans, numbers, strings, then objects.
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    // JSON to a tree node: whole numbers become Long, arrays become maps keyed 0..n-1, nulls and
    // empty objects vanish.
    static Object toNode(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            BigDecimal d = new BigDecimal(p.getAsString());
            try {
                return d.longValueExact();
            } catch (ArithmeticException notWhole) {
                return d.doubleValue();
            }
        }
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                Object v = toNode(a.get(i));
                if (v != null) map.put(String.valueOf(i), v);
            }
        } else {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                Object v = toNode(x.getValue());
                if (v != null) map.put(x.getKey(), v);
            }
        }
        return map.isEmpty() ? null : map;
    }

    // A tree node back to JSON for Gson; maps keyed 0..n-1 become arrays.
    @SuppressWarnings("unchecked")
    static JsonElement toJson(Object node) {
        if (node == null) return JsonNull.INSTANCE;
        if (node instanceof Boolean) return new JsonPrimitive((Boolean) node);
        if (node instanceof Number) return new JsonPrimitive((Number) node);
        if (node instanceof String) return new JsonPrimitive((String) node);
        Map<String, Object> map = (Map<String, Object>) node;
        if (isList(map)) {
            JsonArray a = new JsonArray();
            for (int i = 0; i < map.size(); i++) a.add(toJson(map.get(String.valueOf(i))));
            return a;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Object> e : map.entrySet()) o.add(e.getKey(), toJson(e.getValue()));
        return o;
    }

    // A tree node as Firebase's getValue() gives it: leaves, Map or List.
    @SuppressWarnings("unchecked")
    static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        if (isList(map)) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) list.add(plain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }

    private static boolean isList(Map<String, Object> map) {
        for (int i = 0; i < map.size(); i++)
            if (!map.containsKey(String.valueOf(i))) return false;
        return true;
    }
}
