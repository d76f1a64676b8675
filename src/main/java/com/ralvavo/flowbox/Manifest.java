package com.ralvavo.flowbox;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission name used for JPush messages.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ralvavo.flowbox.permission.JPUSH_MESSAGE";
    }
}
