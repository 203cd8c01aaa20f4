/*
 * Counts the size of Realm.table for the query's class; unlike Realm's RealmQuery, this stub has
 * no filter methods.
 */
package io.realm;

/** Stand-in for Realm's RealmQuery. */
public class RealmQuery<E extends RealmObject> {

    private final Class<E> mClass;

    RealmQuery(Class<E> clazz) {
        mClass = clazz;
    }

    public long count() {
        return Realm.table(mClass).size();
    }
}
