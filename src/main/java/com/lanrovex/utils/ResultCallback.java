/*
 * Callback that receives one result plus any number of extra strings.
 */
package com.lanrovex.utils;

public interface ResultCallback<T> {
    void onResult(T result, String... extras);
}
