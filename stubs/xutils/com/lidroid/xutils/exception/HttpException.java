/*
 * Stand-in for xUtils 2's HttpException: the reply's status, or the I/O fault, of a failed send.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(int exceptionCode, String message) {
        super(exceptionCode + " " + message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
