/*
 * Stand-in for OkGo's StorageException (com.lzy.okgo.exception.StorageException): the downloaded
 * file is missing or damaged.
 */
package com.lzy.okgo.exception;

public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }
}
