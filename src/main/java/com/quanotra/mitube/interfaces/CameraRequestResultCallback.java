/*
 * Single-method callback that hands back an untyped Object result on completion.
 */
package com.quanotra.mitube.interfaces;

public interface CameraRequestResultCallback {
    void onCompleted(Object result);
}
