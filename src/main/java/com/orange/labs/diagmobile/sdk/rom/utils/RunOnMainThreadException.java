package com.orange.labs.diagmobile.sdk.rom.utils;

/**
 * Exception thrown when a method has to be called on the Main Thread and was called on a secondary thread.
 */
public class RunOnMainThreadException extends RuntimeException {

    /**
     * Unchecked, so callers can throw it without declaring it.
     */
    public RunOnMainThreadException(String message) {
        super(message);
    }

}
