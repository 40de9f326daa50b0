package com.dorronor.common.utils;

/**
 * The backend's answer: error "0" is success.
 */
public class BaseResponse<T> {
    public String error;
    public String message;
    public T data;
}
