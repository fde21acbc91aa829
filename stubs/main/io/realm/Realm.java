/*
 * Stand-in for Realm's io.realm.Realm: a small working replacement, not the library (whose core is
 * native code built for Android devices only). It keeps the rows of each model class in memory and
 * at every commitTransaction writes them all as JSON to "default.realm" in the app's files dir, so
 * they outlive a restart. The columns of a model class are its declared non-static, non-transient
 * fields (int, long, float, double, boolean, String or java.util.Date).
 */
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final String FILE_NAME = "default.realm";

    /** The file the rows are written to; set by init. */
    private static File file;
    /** Stored rows per model class, in insertion order. */
    private static Map<Class<? extends RealmObject>, List<RealmObject>> tables;
    private static boolean inTransaction;

    private Realm() {
    }

    /**
     * Opens the store in this context's files dir. Calls for the same dir keep the rows in memory;
     * another dir drops them and loads that dir's file.
     */
    public static void init(Context context) {
        File f = new File(context.getFilesDir(), FILE_NAME);
        if (!f.equals(file)) {
            file = f;
            tables = load(f);
            inTransaction = false;
        }
    }

    public static Realm getDefaultInstance() {
        if (file == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    /** Nothing to release: the rows stay in memory for the other instances. */
    public void close() {
    }

    /** Ends the transaction and writes every stored row, with the changes made to them, to the file. */
    public void commitTransaction() {
        inTransaction = false;
        save();
    }

    /**
     * Stores a copy of an unmanaged object and returns the copy. An object that is already stored
     * is returned as it is; its changes are written at commit.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        List<RealmObject> table = rows(object.getClass());
        for (RealmObject row : table) {
            if (row == object) {
                return object;
            }
        }
        E copy = newInstance(object.getClass());
        for (Field f : fields(object.getClass())) {
            set(f, copy, get(f, object));
        }
        table.add(copy);
        return copy;
    }

    static List<RealmObject> rows(Class<? extends RealmObject> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    /** The persisted fields of a model class, made accessible. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Object get(Field f, Object row) {
        try {
            return f.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object row, Object value) {
        try {
            f.set(row, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E newInstance(Class<?> clazz) {
        try {
            Constructor<?> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return (E) c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes {"class name": [{"field": value, ...}, ...], ...}; a Date is kept as its milliseconds. */
    private static void save() {
        try {
            JSONObject root = new JSONObject();
            for (Map.Entry<Class<? extends RealmObject>, List<RealmObject>> table : tables.entrySet()) {
                List<Field> fields = fields(table.getKey());
                JSONArray array = new JSONArray();
                for (RealmObject row : table.getValue()) {
                    JSONObject json = new JSONObject();
                    for (Field f : fields) {
                        Object value = get(f, row);
                        if (value instanceof Date) {
                            value = ((Date) value).getTime();
                        }
                        json.put(f.getName(), value == null ? JSONObject.NULL : value);
                    }
                    array.put(json);
                }
                root.put(table.getKey().getName(), array);
            }
            Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    private static Map<Class<? extends RealmObject>, List<RealmObject>> load(File f) {
        Map<Class<? extends RealmObject>, List<RealmObject>> loaded = new LinkedHashMap<>();
        if (!f.exists()) {
            return loaded;
        }
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            Iterator<String> names = root.keys();
            while (names.hasNext()) {
                String name = names.next();
                Class<? extends RealmObject> clazz = Class.forName(name).asSubclass(RealmObject.class);
                List<Field> fields = fields(clazz);
                JSONArray array = root.getJSONArray(name);
                List<RealmObject> table = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    RealmObject row = newInstance(clazz);
                    for (Field field : fields) {
                        // A field the file does not have keeps its default.
                        if (json.has(field.getName())) {
                            set(field, row, read(json, field.getName(), field.getType()));
                        }
                    }
                    table.add(row);
                }
                loaded.put(clazz, table);
            }
        } catch (JSONException | IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + f, e);
        }
        return loaded;
    }

    private static Object read(JSONObject json, String name, Class<?> type) throws JSONException {
        if (json.isNull(name)) {
            return null;
        } else if (type == int.class) {
            return json.getInt(name);
        } else if (type == long.class) {
            return json.getLong(name);
        } else if (type == float.class) {
            return (float) json.getDouble(name);
        } else if (type == double.class) {
            return json.getDouble(name);
        } else if (type == boolean.class) {
            return json.getBoolean(name);
        } else if (type == Date.class) {
            return new Date(json.getLong(name));
        }
        return json.getString(name);
    }
}
