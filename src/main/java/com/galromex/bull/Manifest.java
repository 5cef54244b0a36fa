/*
 * Holds one custom permission name as a constant in a nested class.
 */
package com.galromex.bull;

/**
 * 权限类
 */
public final class Manifest {

    public final static class permission {
        public static final String bridge = "com.galromex.bull.andpermission.bridge";
    }
}
