/*
 * Realm-persisted vocabulary entry keyed by id, holding degree, part, kanji, spelling and meaning
 * as strings; a Lesson links to one Word, and only setters are declared.
 */
package me.valvabex.djp.n2.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Word extends RealmObject {

    @PrimaryKey
    private long id;
    private String degree;
    private String part;
    private String kanji;
    private String spelling;
    private String mean;

    public void setId(long id) {
        this.id = id;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public void setKanji(String kanji) {
        this.kanji = kanji;
    }

    public void setSpelling(String spelling) {
        this.spelling = spelling;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }
}
