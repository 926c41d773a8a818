/*
 * Holds only an id, read by getId; the class has no setter for it.
 */
package com.qualaro.core;

/**
 * A filter entry held in AppState's filters, known by its id.
 */
public class Attribute {

    private Integer id;

    public Integer getId() {
        return id;
    }
}
