/*
 * Checked exception for the library that can also carry a Runnable; only the Runnable constructor
 * sets callback, so it is null otherwise.
 */
package com.fenreto.rdplib;

public class RdplibException extends Exception {
    public Runnable callback;

    public RdplibException() {
    }

    public RdplibException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RdplibException(String detailMessage) {
        super(detailMessage);
    }

    public RdplibException(Runnable callback) {
        this.callback = callback;
    }
}
