package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Realm (an AAR, native on Android alone): objects stay in memory for the process. */
public class Realm {

    private static Map<Class<?>, Map<Object, RealmObject>> sTables = new HashMap<>();

    private Map<Class<?>, Map<Object, RealmObject>> mSnapshot;

    public static Realm getInstance(Context context) {
        return new Realm();
    }

    static Map<Object, RealmObject> table(Class<?> clazz) {
        return sTables.computeIfAbsent(clazz, k -> new HashMap<>());
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        mSnapshot = new HashMap<>();
        sTables.forEach((clazz, rows) -> mSnapshot.put(clazz, new HashMap<>(rows)));
    }

    public void commitTransaction() {
    }

    public void cancelTransaction() {
        sTables = mSnapshot;
    }

    /**
     * Stores this object itself by key, not linked objects; Realm returns a managed copy and
     * copies links too.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) throws IllegalAccessException {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                table(object.getClass()).put(field.get(object), object);
            }
        }
        return object;
    }

    public void close() {
    }
}
