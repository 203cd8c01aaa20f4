/*
 * Realm-persisted record, keyed by id, that flags whether its linked Word is done, tested and
 * achieved; only setters are declared.
 */
package me.valvabex.djp.n2.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Lesson extends RealmObject {

    @PrimaryKey
    private long id;
    private boolean isDone;
    private boolean isTest;
    private boolean isAchieved;
    private Word word;

    public void setId(long id) {
        this.id = id;
    }

    public void setIsDone(boolean isDone) {
        this.isDone = isDone;
    }

    public void setIsTest(boolean isTest) {
        this.isTest = isTest;
    }

    public void setIsAchieved(boolean isAchieved) {
        this.isAchieved = isAchieved;
    }

    public void setWord(Word word) {
        this.word = word;
    }
}
