package com.quanotra.ble.project.mercury.packet;

import com.quanotra.ble.project.mercury.ephemeris.GpsEphemerisTime;

/**
 * Payload on success: the UTC time, in seconds since 1970, until which the device's GPS ephemeris
 * data is valid (4 bytes). 0 means the device holds none.
 */
public class ResponseGpsEphemerisTimePacket extends ResponsePacket {

    private final GpsEphemerisTime mTime;

    public ResponseGpsEphemerisTimePacket(ResponseCode rspCode, Decoder decoder) {
        super(Type.GPS_EPHEMERIS_TIME, rspCode);
        long seconds = (rspCode == ResponseCode.SUCCESS) ? decoder.uint32() : 0;
        mTime = (seconds == 0) ? null : new GpsEphemerisTime(seconds);
    }

    /**
     * Null when the request failed or the device holds no ephemeris data.
     */
    public GpsEphemerisTime getGpsEphemerisTime() {
        return mTime;
    }
}
