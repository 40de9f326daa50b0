package com.dorronor.common.utils;

/**
 * Callback of HttpUtils.postUrlWithBaseResponse. Its type argument is the type the answer is
 * parsed into.
 */
public abstract class OnRequestSuccess<T> {
    public void onSuccess(String url, T data) {
    }

    public void onFailure(Exception e) {
    }

    public void onErrorAnimate() {
    }
}
