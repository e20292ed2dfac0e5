/*
 * Holds one process-wide session id; null, as after release, means none is valid.
 */
package com.nordenia.club.util;

public class NetSessionUtil {
    public static String sessionId = null;

    public static void release() {
        sessionId = null;
    }

    public static boolean isValid() {
        return sessionId != null;
    }
}
