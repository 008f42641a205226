/*
 * Checks the byte framing of BLE file transfer and advertisement parsing against bytes built by
 * hand. A PushFileStream is emptied into one array by drain, which also caps each chunk at 18
 * bytes. Its header, content and CRC are compared with a layout built in a ByteBuffer, first from
 * the start and again after setStreamPos moves the stream back. File list and download streams are
 * fed packets made with part and join, where the bytes of a NewFileGeneratedPacket count as the
 * start of the list. QuanotraBleDevice is built both from raw advertisement bytes and from a
 * ScanResult whose record ScanRecord parses, and its advertised PIN is read back.
 */
package com.quanotra.ble.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.quanotra.ble.project.mercury.data.Attributes;
import com.quanotra.ble.project.mercury.file.Crc16;
import com.quanotra.ble.project.mercury.file.DownloadFileStream;
import com.quanotra.ble.project.mercury.file.FileListStream;
import com.quanotra.ble.project.mercury.file.FileType;
import com.quanotra.ble.project.mercury.file.PushFileStream;
import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.DownloadPartPacket;
import com.quanotra.ble.project.mercury.packet.NewFileGeneratedPacket;
import com.quanotra.ble.project.mercury.packet.Packet;
import com.quanotra.ble.project.mercury.packet.ResponseBeginFileDownloadPacket;
import com.quanotra.ble.project.mercury.packet.ResponseBeginFileListDownloadPacket;
import com.quanotra.ble.project.mercury.packet.ResponseBeginFilePushPacket;
import com.quanotra.ble.project.mercury.packet.ResponsePacket;
import com.quanotra.ble.project.mercury.packet.ResponseResumeFilePushPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

/**
 * What the phone sends in a file push, how it puts together a file that arrives, and what it reads
 * from a dashcam's advertisement.
 */
@RunWith(RobolectricTestRunner.class)
public class BleFramesTest {

    /**
     * Calls getNextStream until it returns null, so one call empties the stream from its current
     * position. Every chunk must be at most 18 bytes, and chunks are appended in order.
     */
    static byte[] drain(PushFileStream stream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk = stream.getNextStream(); chunk != null; chunk = stream.getNextStream()) {
            assertTrue(chunk.length <= 18);
            out.write(chunk, 0, chunk.length);
        }
        return out.toByteArray();
    }

    @Test
    public void filePushStream() throws Exception {
        byte[] content = new byte[40];
        // Each byte is i * 7 cut to 8 bits, e.g. index 37 gives 259, stored as 3, so the content
        // is not all one value.
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 7);
        // The file is EPO1.DAT, but the expected header below names it EPO1, without the
        // extension, zero-padded to 16 bytes.
        File file = new File(Files.createTempDirectory("push").toFile(), "EPO1.DAT");
        Files.write(file.toPath(), content);
        Crc16 crc16 = new Crc16();
        crc16.addBytes(content);
        // The CRC of the 40 content bytes, from the project's Crc16, is the value expected after
        // the content.
        int crc = crc16.finish();
        ResponseBeginFilePushPacket begin = new ResponseBeginFilePushPacket(
                ResponsePacket.ResponseCode.SUCCESS, new Decoder(new byte[]{0, 0, 0, 0x1D, 0x4C}));

        PushFileStream stream = new PushFileStream(begin, file, FileType.EPO);
        byte[] sent = drain(stream);
        // [version][name, 16][type][length, 4][content][CRC, big-endian]
        ByteBuffer header = ByteBuffer.allocate(22).put((byte) 0).put(Arrays.copyOf("EPO1".getBytes(), 16))
                .put((byte) 7).putInt(40);
        // The header is 1 + 16 + 1 + 4 = 22 bytes. It holds type byte 7 for FileType.EPO and the
        // length 40 as a big-endian int, which is ByteBuffer's default order.
        assertArrayEquals(header.array(), Arrays.copyOf(sent, 22));
        // The content takes bytes 22 to 61.
        assertArrayEquals(content, Arrays.copyOfRange(sent, 22, 62));
        // The CRC high byte is at 62 and the low byte at 63. Masking with 0xFF stops bytes of 0x80
        // or more from sign-extending.
        assertEquals(crc, (sent[62] & 0xFF) << 8 | (sent[63] & 0xFF));
        // getCurrStreamCRC over the full 40 bytes gives the same CRC that was sent.
        assertEquals(crc, stream.getCurrStreamCRC(40));

        // Resumed after 10 saved bytes: the header again, then content from 10, then the CRC.
        stream.setStreamPos(10);
        // Emptied again from position 10, the stream gives 22 header + 30 content + 2 CRC = 54
        // bytes.
        byte[] resumed = drain(stream);
        assertEquals(54, resumed.length);
        assertArrayEquals(header.array(), Arrays.copyOf(resumed, 22));
        // Resumed bytes from 22 on equal sent bytes from 32 on (22 + 10), so the content restarts
        // at index 10, and the CRC that follows still covers all 40 bytes.
        assertArrayEquals(Arrays.copyOfRange(sent, 32, 64), Arrays.copyOfRange(resumed, 22, 54));
        // Once emptied, the stream keeps returning null.
        assertNull(stream.getNextStream());
    }

    @Test
    public void unreadablePushFileFailsTheStream() {
        // The relative directory missing does not exist, so the file cannot be opened.
        File missing = new File("missing", "EPO1.DAT");
        // Both a begin response and a resume response make the constructor throw IOException, so
        // an unreadable file is reported when the stream is made.
        assertThrows(IOException.class, () -> new PushFileStream(new ResponseBeginFilePushPacket(
                ResponsePacket.ResponseCode.SUCCESS, new Decoder(new byte[]{0, 0, 0, 0x1D, 0x4C})), missing, FileType.EPO));
        assertThrows(IOException.class, () -> new PushFileStream(new ResponseResumeFilePushPacket(
                ResponsePacket.ResponseCode.SUCCESS, new Decoder(new byte[]{0, 0, 0, 0x1D, 0x4C})), missing, FileType.EPO));
    }

    @Test
    public void generatedFilePacketDataCountsInTheStream() {
        // A one-file list whose 21-byte record starts in a generated-file packet, then a part, then the end.
        byte[] record = ByteBuffer.allocate(21).put(Arrays.copyOf("EVT1".getBytes(), 16)).put((byte) 7).putInt(40).array();
        // The list stream starts from a successful list response.
        FileListStream list = new FileListStream(new ResponseBeginFileListDownloadPacket(
                ResponsePacket.ResponseCode.SUCCESS, new Decoder(new byte[]{0, 0, 1})));
        // The generated-file packet carries a two-byte prefix, then the record's first 10 bytes.
        // processPacket returns null here, and non-null for the failed stream below.
        assertNull(list.processPacket(new NewFileGeneratedPacket(new Decoder(join(new byte[]{0, 0}, Arrays.copyOf(record, 10))))));
        // The part with sequence 1 carries the remaining 11 bytes (10 + 11 = 21), so one record
        // spans two packet types.
        assertNull(list.processPacket(part(join(new byte[]{1}, Arrays.copyOfRange(record, 10, 21)))));
        // A part holding only sequence 2 and no data ends the list.
        assertNull(list.processPacket(part(new byte[]{2})));
        // The record's zero padding is dropped from the name.
        assertEquals("EVT1", list.getFileList().get(0).getFileName());
        // A stream that can't take the data says so.
        DownloadFileStream failed = new DownloadFileStream(new ResponseBeginFileDownloadPacket(
                ResponsePacket.ResponseCode.FAILED, null), new ByteArrayOutputStream());
        // With a FAILED response and a null decoder, processPacket gives a non-null result for the
        // incoming data.
        assertNotNull(failed.processPacket(new NewFileGeneratedPacket(new Decoder(join(new byte[]{0, 0}, record)))));
    }

    /**
     * Every part made here is typed as a file-list part, and its first payload byte is the
     * sequence number.
     */
    static DownloadPartPacket part(byte[] payload) {
        return new DownloadPartPacket(Packet.Type.FILE_LIST_DOWNLOAD_PART_PACKET, new Decoder(payload));
    }

    /**
     * Returns a new array holding a, then b.
     */
    static byte[] join(byte[] a, byte[] b) {
        return ByteBuffer.allocate(a.length + b.length).put(a).put(b).array();
    }

    @Test
    public void advertisementPinCode() {
        // Raw record: flags, then 16-bit service data [uuid][connectable][pin 1234].
        byte[] raw = {2, 1, 6, 6, 0x16, 0x12, 0x34, 0, 0x04, (byte) 0xD2};
        // A flags entry (length 2, type 0x01) comes first. Then comes service data of length 6:
        // type 0x16, UUID bytes 0x12 0x34, connectable 0, and PIN bytes 0x04 0xD2, read big-endian
        // as 1234.
        assertEquals(1234, new QuanotraBleDevice("cam", "00:11:22:33:44:55", "LE", -40, raw).getAdvertisedPincode());
        // A shorter service data entry (another service's UUID alone) comes first.
        byte[] two = {2, 1, 6, 3, 0x16, 0x0A, 0x18, 6, 0x16, 0x12, 0x34, 0, 0x04, (byte) 0xD2};
        // The first service data entry has length 3 and holds only a UUID. The PIN must still be
        // found in the later, longer entry.
        assertEquals(1234, new QuanotraBleDevice("cam", "00:11:22:33:44:55", "LE", -40, two).getAdvertisedPincode());

        UUID nabi = UUID.fromString(Attributes.MIC_NABI_ADVERTISEMENT_ID);
        // The 128-bit UUID is written little-endian with the least significant half first, the
        // byte order BLE advertisements use for UUIDs.
        byte[] uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(nabi.getLeastSignificantBits()).putLong(nabi.getMostSignificantBits()).array();
        // The record is 39 bytes. It holds a length-17 list of 128-bit service UUIDs (type 0x07),
        // then length-20 service data for that UUID (type 0x21) with connectable 1 and PIN bytes
        // 0x9C 0x40.
        ByteBuffer record = ByteBuffer.allocate(39).put((byte) 17).put((byte) 0x07).put(uuid)
                .put((byte) 20).put((byte) 0x21).put(uuid).put(new byte[]{1, (byte) 0x9C, 0x40});
        ScanResult result = new ScanResult(null, ScanRecord.parseFromBytes(record.array()), -40, 0);
        // 0x9C40 = 40000, so the PIN bytes are read unsigned; 0x9C as a signed byte would be
        // negative.
        assertEquals(40000, new QuanotraBleDevice("cam", "00:11:22:33:44:55", "LE", -40, result).getAdvertisedPincode());
        // A record with only flags carries no PIN, and -1 is returned.
        assertEquals(-1, new QuanotraBleDevice("cam", "00:11:22:33:44:55", "LE", -40,
                new ScanResult(null, ScanRecord.parseFromBytes(new byte[]{2, 1, 6}), -40, 0)).getAdvertisedPincode());
    }
}
