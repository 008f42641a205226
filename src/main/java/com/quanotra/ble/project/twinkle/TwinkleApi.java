/*
 * Builds and writes single-packet Android notifications for a Twinkle device. getSharedInstance
 * keeps one shared instance and replaces it whenever a different manager is passed, so callers
 * that alternate between managers get a fresh object each time.
 */
package com.quanotra.ble.project.twinkle;

import android.content.Context;

import com.quanotra.ble.core.QuanotraBleManager;
import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.Packet;

import java.nio.charset.StandardCharsets;

/**
 * Send side for a Twinkle device, one per manager.
 */
public class TwinkleApi {
    private static final int MAX_TEXT_LENGTH = 10;
    private static TwinkleApi sInstance;

    private final QuanotraBleManager mManager;

    private TwinkleApi(QuanotraBleManager manager) {
        mManager = manager;
    }

    public static synchronized TwinkleApi getSharedInstance(Context context, QuanotraBleManager manager) {
        if (sInstance == null || sInstance.mManager != manager) {
            sInstance = new TwinkleApi(manager);
        }
        return sInstance;
    }

    /**
     * One packet: [SET_ANDROID_NOTIFITCATION][event id][event flags][category][category count]
     * [uid u32][the text's first MAX_TEXT_LENGTH UTF-8 bytes].
     */
    public void sendAndroidNotification(int eventId, int eventFlags, int categoryId, int categoryCount, int uid, String text) {
        byte[] textBytes = (text == null) ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        // Counted in bytes, not characters: a 14-byte text sends only bytes 0 to 9.
        int textLength = Math.min(MAX_TEXT_LENGTH, textBytes.length);
        // Nine fixed bytes: the opcode, four one-byte fields and the 4-byte uid. For example, 3
        // text bytes give a 12-byte packet.
        byte[] value = new byte[9 + textLength];
        value[0] = Packet.OpCode.SET_ANDROID_NOTIFITCATION.getCode();
        // Only the low 8 bits are sent: 300 becomes 44.
        value[1] = (byte) eventId;
        value[2] = (byte) eventFlags;
        value[3] = (byte) categoryId;
        value[4] = (byte) categoryCount;
        System.arraycopy(Decoder.toBytes(uid), 0, value, 5, 4);
        System.arraycopy(textBytes, 0, value, 9, textLength);
        mManager.writeCommand(value, null);
    }
}
