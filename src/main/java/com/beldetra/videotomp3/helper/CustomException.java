package com.beldetra.videotomp3.helper;

/**
 * A non-fatal problem worth reporting to the crash log with a describing message.
 */
public class CustomException extends Exception {
    public CustomException(String message) {
        super(message);
    }
}
