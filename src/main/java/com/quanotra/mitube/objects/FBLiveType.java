package com.quanotra.mitube.objects;

/**
 * How a dashcam is reached; DeviceInfo.fbLiveType holds the ordinal, so the default 0 is
 * NOT_SUPPORT.
 */
public enum FBLiveType {
    NOT_SUPPORT, SUPPORT_CONNECT_CLIENT_FIRST
}
