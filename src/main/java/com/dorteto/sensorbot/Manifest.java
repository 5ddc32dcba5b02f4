/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.dorteto.sensorbot;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorteto.sensorbot.permission.C2D_MESSAGE";
    }
}
