/*
 * Shared logic for receiving a file as sequenced packets. Subclasses supply the expected size and
 * the onNewData/onFinished hooks. processPacket checks each packet's 8-bit sequence number before
 * passing its bytes on. Data packets advance downloadedBytes and progress. A packet without data
 * ends the transfer and succeeds only when the byte count equals the expected length and
 * onFinished agrees. Errors are returned as Error objects rather than thrown, and null means the
 * packet was accepted or ignored.
 */
package com.quanotra.ble.project.mercury.file;

import com.quanotra.ble.project.mercury.packet.DownloadPartPacket;
import com.quanotra.ble.project.mercury.packet.NewFileGeneratedPacket;
import com.quanotra.ble.project.mercury.packet.ResponsePacket;
import com.quanotra.ble.utility.QuanotraError;

public abstract class StreamBase {
    protected int nextSequenceNumber;
    protected long downloadedBytes;
    protected int progress;
    /**
     * Reset to 0 before each onNewData call; a subclass may set it there to keep header bytes out
     * of downloadedBytes.
     */
    protected int headLength;
    protected ResponsePacket responsePacket;
    private final long expectedBytes;
    private boolean finishedDownload;

    /**
     * A failed response leaves responsePacket null, expectedBytes 0 and progress -1 as the failure
     * marker.
     */
    public StreamBase(ResponsePacket responsePacket) {
        if (responsePacket.isSuccess()) {
            this.responsePacket = responsePacket;
            expectedBytes = getExpectedLength();
            nextSequenceNumber = 0;
            downloadedBytes = 0;
            progress = 0;
            finishedDownload = false;

        } else {
            expectedBytes = 0;
            progress = -1;
        }
    }

    public StreamBase(NewFileGeneratedPacket newFileGeneratedPacket) {
        expectedBytes = getExpectedLength();
        // Continues the sequence after the announcing packet, wrapping 255 to 0.
        nextSequenceNumber = (newFileGeneratedPacket.getSequenceNumber() + 1) % 256;
        downloadedBytes = 0;
        progress = 0;
        finishedDownload = false;
        responsePacket = null;

    }

    protected abstract long getExpectedLength();

    protected abstract boolean onNewData(byte[] data, long offsetInFile);

    protected abstract boolean onFinished();

    public Error processPacket(DownloadPartPacket packet) {
        // Sequence numbers wrap at 256; a lower number is treated as a repeat and ignored.
        if (packet.getSequenceNumber() != nextSequenceNumber) {
            if (packet.getSequenceNumber() < nextSequenceNumber) {
                return null;
            }
            // Just after a wrap, while expecting 0, a late 0xFE or 0xFF would otherwise count as a
            // jump ahead, so it is ignored too.
            if (nextSequenceNumber == 0 && (packet.getSequenceNumber() == 0xFE || packet.getSequenceNumber() == 0xFF)) {
                return null;
            }
            return new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
        }

        nextSequenceNumber++;
        nextSequenceNumber %= 256;

        byte[] data = packet.getData();

        // A packet with data is a part; a packet without data marks the end of the transfer.
        if (data != null) {
            headLength = 0;
            if (!onNewData(data, downloadedBytes)) {
                return new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
            }

            downloadedBytes += data.length;
            downloadedBytes = downloadedBytes - headLength;
            // Dividing by expected + 1 keeps progress below 100 until the end packet; e.g. 500 of
            // 999 bytes gives 50.
            progress = expectedBytes == 0 ? 0 : (int) ((double) downloadedBytes / (expectedBytes + 1) * 100);
            finishedDownload = false;

            return null;
        }

        // At the end packet, onFinished returning false is reported as a CRC failure, and a
        // byte-count mismatch as a read failure.
        if (downloadedBytes == expectedBytes) {
            if (onFinished()) {
                progress = 100;
                finishedDownload = true;
                return null;
            }
            return new Error(QuanotraError.ERROR_READ_FILE_CRC_FAILED.toString());
        }

        return new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
    }

    public Error processPacket(NewFileGeneratedPacket newFileGeneratedPacket) {
        // Unlike download parts, any sequence mismatch here is an error, with no tolerance for
        // repeats.
        if (newFileGeneratedPacket.getSequenceNumber() != nextSequenceNumber) {
            return new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
        }
        nextSequenceNumber++;
        nextSequenceNumber %= 256;

        byte[] data = newFileGeneratedPacket.getDecoder().getRemaining();
        if (data != null) {
            // Remaining bytes count like a download part's.
            headLength = 0;
            if (!onNewData(data, downloadedBytes)) {
                return new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
            }
            downloadedBytes += data.length - headLength;
        } else {
            return new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
        }

        // Progress and finishedDownload are left unchanged on this path.
        return null;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isFinsihedDownload() {
        return finishedDownload;
    }
}
