/*
 * Checked exception for network and protocol failures. The two-argument form keeps the underlying
 * cause.
 */
package ru.dz.roomteem.net.protocol;

/**
 * Network or protocol error.
 */
public class NetException extends Exception {

    private static final long serialVersionUID = 1L;

    public NetException(String message) {
        super(message);
    }

    public NetException(String message, Throwable cause) {
        super(message, cause);
    }

}
