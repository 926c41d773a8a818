package com.qualaro.robin.api;

/**
 * A simple callback interface
 *
 * @param <T> The type of the object to be passed to this callback function
 */
public interface ResultCallback<T> {
    /**
     * The callback method to receive the result
     *
     * @param result The result object passed to this function as an argument
     */
    void onResult(T result);


    /**
     * The callback method if some error occurs
     *
     * @param error Error message
     */
    void onFailure(String error);
}
