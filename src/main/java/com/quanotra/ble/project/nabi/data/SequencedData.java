package com.quanotra.ble.project.nabi.data;

import java.io.ByteArrayOutputStream;

/**
 * Content the device sends as numbered packets. Packet 0 holds the number of packets that follow
 * (1 byte); packets 1 to that number hold the content, which is decoded once the last has come.
 */
public abstract class SequencedData {
    private int mRecieveCount;
    private int mRecieveTotalCount;
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
    private byte[] mContent = new byte[0];

    public void resetRecieveCount() {
        mRecieveCount = 0;
        mRecieveTotalCount = 0;
        mBuffer.reset();
    }

    public int getRecieveCount() {
        return mRecieveCount;
    }

    public int getRecieveTotalCount() {
        return mRecieveTotalCount;
    }

    /**
     * A packet out of order, or a packet 0 without the count, is refused.
     */
    protected boolean addPacket(int sequenceNumber, byte[] data) {
        if (sequenceNumber != mRecieveCount || (sequenceNumber == 0 && data == null)) {
            return false;
        }
        if (sequenceNumber == 0) {
            mRecieveTotalCount = data[0] & 0xFF;
        } else if (data != null) {
            mBuffer.write(data, 0, data.length);
        }
        mRecieveCount++;
        if (mRecieveCount - 1 == mRecieveTotalCount) {
            mContent = mBuffer.toByteArray();
            decode(mContent);
        }
        return true;
    }

    /**
     * Takes the content of another, as a copy delivered to a listener.
     */
    protected void copyFrom(SequencedData other) {
        mContent = other.mContent;
        decode(mContent);
    }

    protected abstract void decode(byte[] content);
}
