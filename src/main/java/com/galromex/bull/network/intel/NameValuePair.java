/*
 * Name and value pair that NameValueParams implements for request parameters.
 */
package com.galromex.bull.network.intel;

public interface NameValuePair {
    String getName();

    String getValue();
}
