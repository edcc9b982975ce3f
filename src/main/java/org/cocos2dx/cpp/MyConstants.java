/*
 * Holds the app's short name as a shared constant.
 */
package org.cocos2dx.cpp;

public class MyConstants {
    public static final String APP_NAME = "retromaze";
}
