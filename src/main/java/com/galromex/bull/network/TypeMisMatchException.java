/*
 * Checked exception that NameValueParams.getFile throws when the parameter is not a file.
 */
package com.galromex.bull.network;

public class TypeMisMatchException extends Exception {
    public TypeMisMatchException() {
    }
    public TypeMisMatchException(String msg) {
        super(msg);
    }
}
