/*
 * Builds an in-memory push image of a local file and hands it out in chunks of at most 18 bytes.
 * The image is a header (struct version, shortened name, type code, length), then the raw file
 * bytes, then a 2-byte CRC16. Either constructor reads the whole file into mData and keeps an
 * unchanged copy in mBackupData. Callers pull chunks with getNextStream until it returns null. To
 * resume, setStreamPos rebuilds mData as the header plus the unsent remainder, while the CRC
 * helpers checksum a prefix of the file bytes from the unchanged copy.
 */
package com.quanotra.ble.project.mercury.file;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.ResponseBeginFilePushPacket;
import com.quanotra.ble.project.mercury.packet.ResponseResumeFilePushPacket;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class PushFileStream extends StreamBase {

    private final Crc16 mCalculatedCRC = new Crc16();
    private int mfileLegnth;
    private byte[] mData;
    /**
     * Unchanged full image; setStreamPos and the CRC helpers read from it because mData may be
     * replaced by a shortened copy.
     */
    private byte[] mBackupData;
    private int mCRC;
    private int mStreamPos = 0;                                                                     // Current Strem position.
    private int mAlreadySaveStreamPos = 0;                                                          //Current stream position, the data was previously saved.

    /**
     * Largest chunk getNextStream returns; it also sets the progress slack added to denominator.
     */
    private static int STREAM_MAX_LENGTH = 18;                                                      // 1 ~ 18byte
    private static int CRC16_LENGTH = 2; // CRC16
    private int denominator; // for calculate progress.

    private FileInputStream mInputStream;

    /**
     * Builds the full image from a begin-push response; its struct version picks the header
     * length, so mData is sized header plus file length plus 2 CRC bytes.
     */
    public PushFileStream(ResponseBeginFilePushPacket responseBeginFilePushPacket, File file, FileType type) throws IOException {
        super(responseBeginFilePushPacket);
        mData = new byte[(int) (getHeaderLength() + getFooterLength() + file.length())];
        mBackupData = new byte[(int) (getHeaderLength() + getFooterLength() + file.length())];
        // Byte 0 holds the struct version; the name starts at byte 1, the type code is byte 17,
        // the length starts at byte 18 and file bytes start at 22.
        mData[0] = (byte)responseBeginFilePushPacket.getStructVersion();
        try {
            String actualFullFileName = file.getName();
            if (type == FileType.FIT_SETTING) {
                actualFullFileName = "settings.fit";
            }
            byte[] tmp = actualFullFileName.getBytes("US-ASCII");
            // Copies the name minus its last four characters, capped at FileName.getLength(); e.g.
            // "settings.fit" (12 characters) gives at most the 8 bytes "settings".
            System.arraycopy(tmp, 0, mData, 1, Math.min(FileName.getLength(), actualFullFileName.length() - 4));
            mData[17] = type.getCode();

            byte[] bytes = Decoder.toBytes((int) file.length());
            System.arraycopy(bytes, 0, mData, 18, bytes.length);

            mInputStream = new FileInputStream(file);
            BufferedInputStream buf = new BufferedInputStream(mInputStream);
            // The count available() reports becomes the payload size kept in mfileLegnth and the
            // number of bytes fed to the CRC.
            int s = buf.available();
            byte[] buffer = new byte[s];
            buf.read(buffer);
            System.arraycopy(buffer, 0, mData, 22, s);
            mfileLegnth = s;
            mCalculatedCRC.addBytes(buffer);
            mCRC = mCalculatedCRC.finish();
            // Only the low 16 bits are written, high byte first: in a big-endian 4-byte buffer,
            // indices 2 and 3 hold those two bytes.
            byte[] crcByte = ByteBuffer.allocate(4).putInt(mCRC).array();
            mData[mData.length - 2] = crcByte[2];
            mData[mData.length - 1] = crcByte[3];

            System.arraycopy(mData, 0, mBackupData, 0, mData.length);
            // Adds three chunks of slack. For a 100-byte image the denominator is 154, and the
            // last data chunk leaves progress at 64. Three more calls that return null then raise
            // it to 76, 88 and 100.
            denominator = mData.length + (STREAM_MAX_LENGTH * 3);
            buf.close();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same construction as the begin-push constructor, driven by a resume-push response instead.
     */
    public PushFileStream(ResponseResumeFilePushPacket responseResumeFilePushPacket, File file, FileType type) throws IOException {
        super(responseResumeFilePushPacket);
        mData = new byte[(int) (getHeaderLength() + getFooterLength() + file.length())];
        mBackupData = new byte[(int) (getHeaderLength() + getFooterLength() + file.length())];
        mData[0] = (byte)responseResumeFilePushPacket.getStructVersion();
        try {
            String actualFullFileName = file.getName();
            if (type == FileType.FIT_SETTING) {
                actualFullFileName = "settings.fit";
            }
            byte[] tmp = actualFullFileName.getBytes("US-ASCII");
            System.arraycopy(tmp, 0, mData, 1, Math.min(FileName.getLength(), actualFullFileName.length() - 4));
            mData[17] = type.getCode();

            byte[] bytes = Decoder.toBytes((int) file.length());
            System.arraycopy(bytes, 0, mData, 18, bytes.length);

            mInputStream = new FileInputStream(file);
            BufferedInputStream buf = new BufferedInputStream(mInputStream);
            int s = buf.available();
            byte[] buffer = new byte[s];
            buf.read(buffer);
            System.arraycopy(buffer, 0, mData, 22, s);
            mfileLegnth = s;
            mCalculatedCRC.addBytes(buffer);
            mCRC = mCalculatedCRC.finish();
            byte[] crcByte = ByteBuffer.allocate(4).putInt(mCRC).array();
            mData[mData.length - 2] = crcByte[2];
            mData[mData.length - 1] = crcByte[3];

            System.arraycopy(mData, 0, mBackupData, 0, mData.length);
            denominator = mData.length + (STREAM_MAX_LENGTH * 3);
            buf.close();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Get next stream(within 18byte)
     *
     * @return byte[] stream(up to 18byte), or null when all data has been sent
     */
    public byte[] getNextStream() {
        int pos = mStreamPos;
        int length = STREAM_MAX_LENGTH;
        byte[] streamBuffer;
        // Three cases: a full 18-byte chunk, a shorter final chunk of whatever remains, or null
        // once pos is past the end.
        if (pos + length <= mData.length) {
            streamBuffer = new byte[length];
            System.arraycopy(mData, pos, streamBuffer, 0, length);
            mStreamPos += STREAM_MAX_LENGTH;
        } else if (pos <= mData.length - 1) {
            length = mData.length - pos;
            streamBuffer = new byte[length];
            System.arraycopy(mData, pos, streamBuffer, 0, length);
            mStreamPos += length;
        } else {
            streamBuffer = null;
            // The position still advances when null is returned, which is how progress keeps
            // climbing to 100 after the data runs out.
            mStreamPos += length;
        }
        // Adds the resume offset so a resumed push reports progress against the whole image; the
        // result is truncated, e.g. 18 of 154 gives 11.
        progress = (int) ((float) (mStreamPos + mAlreadySaveStreamPos) / denominator * 100);
        return streamBuffer;
    }

    @Override
    protected long getExpectedLength() {
        return 0;
    }

    @Override
    protected boolean onFinished() {
        return true;
    }

    @Override
    protected boolean onNewData(byte[] data, long offsetInFile) {
        return true;
    }

    /**
     * For struct version 0 the header is FileInfoVersion0.getLength() plus one version byte; any
     * other version gives 0.
     */
    private int getHeaderLength() {
        int version = responsePacket.getStructVersion();
        int length = 0;
        switch (version) {
            case 0:
                length = FileInfoVersion0.getLength() + 1;
                break;
        }
        return length;
    }

    private int getFooterLength() {
        return CRC16_LENGTH;
    }

    /**
     * CRC16 over the first currSteamFileLength file bytes of the unchanged image, returned as a
     * 4-byte big-endian int. The length must stay within mBackupData after the header, or
     * arraycopy throws.
     */
    public byte[] getCurrStreamCRCByte(int currSteamFileLength) {
        byte[] b = new byte[currSteamFileLength];
        System.arraycopy(mBackupData, getHeaderLength(), b, 0, currSteamFileLength);
        Crc16 crc = new Crc16();
        crc.addBytes(b);
        return ByteBuffer.allocate(4).putInt(crc.finish()).array();
    }

    /**
     * Same checksum as getCurrStreamCRCByte, returned as an int.
     */
    public int getCurrStreamCRC(int currSteamFileLength) {
        byte[] b = new byte[currSteamFileLength];
        System.arraycopy(mBackupData, getHeaderLength(), b, 0, currSteamFileLength);
        Crc16 crc = new Crc16();
        crc.addBytes(b);
        return crc.finish();
    }

    public int getFileLength() {
        return mfileLegnth;
    }

    /**
     * Encodes the payload size with the same Decoder.toBytes used for the header bytes from 18 on.
     */
    public byte[] getFileLengthByte() {
        return Decoder.toBytes(mfileLegnth);
    }

    /**
     * Prepares a resume after alreadySaveStreamPos file bytes were accepted. mData becomes the
     * header followed by the remaining file bytes and the CRC, and sending restarts at 0. For a
     * 100-byte image with a 22-byte header and 30 saved, the new image is 70 bytes: the 22 header
     * bytes, then backup bytes 52 to 99.
     */
    public void setStreamPos(int alreadySaveStreamPos) {
        mStreamPos = 0;
        // Kept so getNextStream counts the saved bytes against the full denominator.
        mAlreadySaveStreamPos = alreadySaveStreamPos;

        byte[] result = new byte[mBackupData.length - alreadySaveStreamPos];
        System.arraycopy(mBackupData, 0, result, 0, getHeaderLength());
        System.arraycopy(mBackupData, getHeaderLength() + alreadySaveStreamPos, result, getHeaderLength(), mBackupData.length - alreadySaveStreamPos - getHeaderLength());
        mData = result;
    }
}
