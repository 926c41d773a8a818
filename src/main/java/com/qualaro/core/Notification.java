/*
 * Holds a notification's title and message, which have getters, plus a type and value that can be
 * set but that the class has no getters for.
 */
package com.qualaro.core;

/**
 * A push message listed by the notifications call.
 */
public class Notification {

    private String title;
    private String message;
    private String type;
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
