package io.realm.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for Realm's PrimaryKey. */
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {
}
