package com.quanotra.ble.project.mercury.packet;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Reads unsigned fields from a packet, front to back. Reading past the end throws
 * BufferUnderflowException.
 */
public class Decoder {

    private final ByteBuffer mBuffer;

    public Decoder(byte[] data) {
        mBuffer = ByteBuffer.wrap(data);
    }

    public short uint8() {
        return (short) (mBuffer.get() & 0xFF);
    }

    public int uint16BigEndian() {
        return uint8() << 8 | uint8();
    }

    public int uint16LittleEndian() {
        return uint8() | uint8() << 8;
    }

    /**
     * Big-endian, as toBytes writes it.
     */
    public long uint32() {
        return mBuffer.getInt() & 0xFFFFFFFFL;
    }

    public int remaining() {
        return mBuffer.remaining();
    }

    /**
     * The bytes not read yet, or null when none are left. It does not move the read position.
     */
    public byte[] getRemaining() {
        if (mBuffer.remaining() == 0) {
            return null;
        }
        return Arrays.copyOfRange(mBuffer.array(), mBuffer.position(), mBuffer.limit());
    }

    /**
     * The 4 bytes of value, big-endian.
     */
    public static byte[] toBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }
}
