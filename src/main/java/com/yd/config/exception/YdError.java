/*
 * Immutable error value with a numeric code and a message; toString shows both.
 */
package com.yd.config.exception;

/**
 * An ad failure handed to AdViewListener.onAdFailed: a numeric code and a message. An error made
 * from a message alone has the code 0.
 */
public class YdError {

    /**
     * Stays 0 when the message-only constructor is used.
     */
    private int code;
    private String msg;

    public YdError(String msg) {
        this.msg = msg;
    }

    public YdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * 错误码
     */
    public int getCode() {
        return code;
    }

    /**
     * 错误信息
     */
    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "YdError{code=" + code + ", msg='" + msg + "'}";
    }
}
