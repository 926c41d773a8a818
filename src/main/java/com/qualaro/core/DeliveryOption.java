/*
 * Holds the answer for one delivery line as a flag and a text; the text is written by setMessage.
 */
package com.qualaro.core;

/**
 * One line of a pincode check: whether delivery is available and the store's message, which
 * getDescription reads.
 */
public class DeliveryOption {

    /**
     * Starts false, so an option that is never filled in reads as unavailable.
     */
    private boolean available;
    private String message;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getDescription() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
