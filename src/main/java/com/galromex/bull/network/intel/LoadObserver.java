/*
 * Hooks BaseRequest calls before a request is sent and after a successful result.
 */
package com.galromex.bull.network.intel;

public interface LoadObserver {
    void onPreLoadObserver();

    void onLoadFinishObserver();
}
