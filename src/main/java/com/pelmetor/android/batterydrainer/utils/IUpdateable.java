/*
 * Receives a single float value from whoever holds the implementation.
 */
package com.pelmetor.android.batterydrainer.utils;

public interface IUpdateable {
    void update(float value);
}
