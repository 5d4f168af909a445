/*
 * Holds the app's three custom permission names as string constants under Manifest.permission,
 * each prefixed with a package name.
 */
package com.melberen.projectNeko;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.melberen.projectNeko.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.melberen.projectNeko.permission.MIPUSH_RECEIVE";
        public static final String MESSAGE = "com.melberen.projectNeko.push.permission.MESSAGE";
    }
}
