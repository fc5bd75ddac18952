package com.fenvabex.utils.permission;

/**
 * Receives the outcome of a permission request: the granted or the denied permissions.
 */
public interface Action<T> {
    void onAction(T data);
}
