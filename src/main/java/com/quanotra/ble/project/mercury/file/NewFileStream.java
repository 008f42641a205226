/*
 * Gathers the record that follows a new-file-generated notification and decodes it into one
 * FileInfo. The constructor seeds the buffer with any bytes left in the notification's own
 * decoder. Later chunks are appended in arrival order. onFinished decodes the whole buffer and
 * keeps the last record when more than one fits.
 */
package com.quanotra.ble.project.mercury.file;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.NewFileGeneratedPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NewFileStream extends StreamBase {
    private NewFileGeneratedPacket packet;
    private ByteArrayOutputStream outputStream;
    private FileInfo fileInfo;

    public NewFileStream(NewFileGeneratedPacket packet) {
        super(packet);
        this.packet = packet;
        // Created after packet is assigned, so the size is the version-0 record length; it must
        // exist before the remaining bytes are fed below.
        outputStream = new ByteArrayOutputStream((int) getExpectedLength());
        // add remainder data
        if (null != packet.getDecoder().getRemaining()) {
            onNewData(packet.getDecoder().getRemaining(), 0l);
        }
    }

    @Override
    protected long getExpectedLength() {
        // StreamBase's constructor asks before packet is set.
        if (packet == null || packet.getFileListVersion() != 0) {
            return 0;
        } else {
            return FileInfoVersion0.getLength();
        }

    }

    @Override
    protected boolean onNewData(byte[] bytes, long offsetInStream) {
        try {
            outputStream.write(bytes);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFinished() {
        byte[] bytes = outputStream.toByteArray();
        final Decoder decoder = new Decoder(bytes);
        while (decoder.remaining() > 0) {
            final FileInfo fileInfo;
            // A nonzero file list version fails at once and leaves fileInfo unset.
            if (packet.getFileListVersion() != 0) {
                fileInfo = null;
            } else {
                fileInfo = FileInfoVersion0.decode(decoder);
            }
            if (fileInfo != null) {
                this.fileInfo = fileInfo;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes the record collected so far on the first call.
     */
    public FileInfo getFileInfo() {
        // The buffer is copied rather than consumed, so a failed decode is simply repeated on the
        // next call.
        if (this.fileInfo == null) {
            onFinished();
        }
        return this.fileInfo;
    }
}
