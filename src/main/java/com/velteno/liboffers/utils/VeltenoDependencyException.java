package com.velteno.liboffers.utils;

/**
 * A dependency of the offers library is missing or was not set up.
 */
public class VeltenoDependencyException extends RuntimeException {

    public VeltenoDependencyException(String message) {
        super(message);
    }
}
