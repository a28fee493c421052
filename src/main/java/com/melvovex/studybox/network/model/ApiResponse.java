/*
 * Gson fills the private fields from the JSON envelope; only code 200 counts as success, whatever
 * data holds.
 */
package com.melvovex.studybox.network.model;

/**
 * Envelope of every server answer: {"code":200,"msg":"...","data":...}.
 */
public class ApiResponse<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 200;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
