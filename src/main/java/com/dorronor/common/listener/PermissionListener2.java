package com.dorronor.common.listener;

/**
 * The answer to a permission request: all granted, some denied, or some denied for good.
 */
public interface PermissionListener2 {
    void onGranted();

    void onDenied();

    void onDeniedWithNeverAsk();
}
