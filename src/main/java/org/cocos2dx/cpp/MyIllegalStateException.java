/*
 * Checked exception, so callers must catch or declare it.
 */
package org.cocos2dx.cpp;

public class MyIllegalStateException extends Exception {

    private static final long serialVersionUID = 1L;

    public MyIllegalStateException() {

    }

    public MyIllegalStateException(String message) {
        super(message);
    }

}
