/*
 * Callback contract that hands an int key and a value of any type to whoever implements it.
 */
package com.galromex.bull.interfaces;

public interface OnFragmentValueListener {
    void OnFragmentValue(int key, Object value);
}
