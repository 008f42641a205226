/*
 * Drives NabiCallback through its receive path with notification bytes built by hand and checks
 * what each registered listener gets. feed puts the packet type's code before a payload and passes
 * it to onReceivePacket, as a device notification would arrive. Replies in several parts are fed
 * as a response, then part 0, then numbered parts until the result appears. The NabiApi subclass
 * collects its writes in written and records the sequence passed to sendNextFilePacket and any
 * attribute list it receives. Listeners store their arguments in got, which each test reads by
 * slot.
 */
package com.quanotra.ble.project.nabi.callback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import com.quanotra.ble.project.mercury.Instantaneous.InstantaneousData;
import com.quanotra.ble.project.mercury.data.AsynchronousOperationType;
import com.quanotra.ble.project.mercury.data.FirmwareType;
import com.quanotra.ble.project.mercury.file.FileInfo;
import com.quanotra.ble.project.mercury.file.FileType;
import com.quanotra.ble.project.mercury.packet.NotificationAttribute;
import com.quanotra.ble.project.mercury.packet.NotificationAttribute.ID;
import com.quanotra.ble.project.mercury.packet.Packet.OpCode;
import com.quanotra.ble.project.mercury.packet.Packet.Type;
import com.quanotra.ble.project.nabi.NabiApi;
import com.quanotra.ble.project.nabi.data.DeviceFWInfo;
import com.quanotra.ble.project.nabi.data.MenuSettingList;
import com.quanotra.ble.project.nabi.data.VendorInfo;
import com.quanotra.ble.utility.QuanotraError;
import com.quanotra.mitube.ui.DashcamSettings.BLESetting.FitowBTValueConverterUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The device's notification bytes go through the dispatcher (BleReceiveCallbackBase.onReceivePacket)
 * into NabiCallback, and each job is read from the listener registered for it.
 */
@RunWith(RobolectricTestRunner.class)
public class NabiCallbackTest {
    /**
     * These are response codes, placed as the first payload byte of a reply. A BUSY reply reaches
     * listeners as an Error whose message is BUSY.
     */
    static final int OK = 0x00, BUSY = 0x03;

    /**
     * Holds every byte array the API writes, in order; the abort check reads the first one.
     */
    final List<byte[]> written = new ArrayList<>();
    /**
     * Stays -1 until the callback asks for the next file packet.
     */
    int nextFilePacket = -1;
    List<NotificationAttribute.Attribute> attributes;
    /**
     * The overrides record their input instead of acting, so no connection is needed.
     */
    final NabiApi api = new NabiApi(written::add) {
        @Override
        public void sendNextFilePacket(int sequence) {
            nextFilePacket = sequence;
        }

        @Override
        public void onRecieveNotificationAttributeList(List<NotificationAttribute.Attribute> list) {
            attributes = list;
        }
    };
    final NabiCallback callback = api.getCallback();
    /**
     * Four slots for the latest listener arguments; each test's listener decides which slot holds
     * what.
     */
    final Object[] got = new Object[4];

    /**
     * Keeps the low 8 bits of each int, so 0xFF becomes byte -1 and 256 becomes 0, which lets
     * tests write bytes as unsigned numbers.
     */
    static byte[] b(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    /** A file info record of version 0: 16-byte name, type, 4-byte size. */
    static byte[] info(String name, int type, int size) {
        // Gives 21 bytes: the name zero-padded or cut to 16, the type byte, then the size
        // big-endian. For example, 70000 = 0x00011170 gives 0x00 0x01 0x11 0x70.
        return cat(Arrays.copyOf(name.getBytes(), 16), b(type, size >> 24, size >> 16, size >> 8, size));
    }

    void feed(Type type, byte[]... payload) {
        // onReceivePacket dispatches on the first byte, the packet type code.
        callback.onReceivePacket(cat(b(type.getCode()), cat(payload)));
    }

    void feed(Type type, int... payload) {
        feed(type, b(payload));
    }

    @Test
    public void menuSettingList() {
        callback.setMenuSettingListCallback((error, list) -> { got[0] = error; got[1] = list; });
        feed(Type.GET_MENU_SETTING_LIST, OK);
        // Records [id][current][count][options]: EV (32) at 5 of {3, 5}, AdasCalibr (0) at 200.
        feed(Type.GET_MENU_SETTING_LIST_PACKET, 0, 2);
        // Part 1 holds EV's id, its current value, its option count and its first option, 3. The
        // second option, 5, comes in part 2, so a record may span parts.
        feed(Type.GET_MENU_SETTING_LIST_PACKET, 1, 32, 5, 2, 3);
        // No list is delivered before the last part.
        assertNull(got[1]);
        // Part 2 completes EV and holds AdasCalibr: id 0, current 200, options 240 and 118.
        feed(Type.GET_MENU_SETTING_LIST_PACKET, 2, 5, 0, 200, 2, 240, 118);

        assertNull(got[0]);
        // The converter writes a key=value line and a List line of options for each setting,
        // mapping EV's raw 3 and 5 to EV0 and EVP067.
        String text = new FitowBTValueConverterUtil().getMenuSettingList((MenuSettingList) got[1]);
        assertTrue(text, text.contains("Camera.Menu.EV=EVP067\n"));
        assertTrue(text, text.contains("Camera.Menu.List.EV=EV0,EVP067,\n"));
        assertTrue(text, text.contains("Camera.Menu.AdasCalibr=200\n"));
        assertTrue(text, text.contains("Camera.Menu.List.AdasCalibr=240,118,\n"));
        // VideoRes comes out as 1080P30 even though no record for it was fed.
        assertTrue(text, text.contains("Camera.Menu.VideoRes=1080P30\n"));
    }

    @Test
    public void vendorInfo() {
        callback.setVendorInfoCallback((error, info) -> { got[0] = error; got[1] = info; });
        StringBuilder values = new StringBuilder();
        // There are 32 NUL-terminated values, v0 to v31. v0 to v9 take 3 bytes each and v10 to v31
        // take 4 each, 118 bytes in all.
        for (int i = 0; i < 32; i++) values.append("v").append(i).append('\0');
        byte[] content = values.toString().getBytes();
        feed(Type.GET_VENDOR_INFO, OK);
        feed(Type.GET_VENDOR_INFO_PACKET, 0, 2);
        // The first 50 bytes end exactly after v14 (30 + 5 × 4), and the rest comes in part 2.
        feed(Type.GET_VENDOR_INFO_PACKET, b(1), Arrays.copyOf(content, 50));
        feed(Type.GET_VENDOR_INFO_PACKET, b(2), Arrays.copyOfRange(content, 50, content.length));

        String text = new FitowBTValueConverterUtil().getVendorList((VendorInfo) got[1]);
        // After 0 and OK, the values are mapped to keys by position: the first to
        // Vendor.DeviceInfo.1080P, the tenth to the model, and the last two to the Wi-Fi AP key
        // and SSID.
        assertTrue(text, text.startsWith("0\nOK\nVendor.DeviceInfo.1080P=v0\n"));
        assertTrue(text, text.contains("Vendor.DeviceInfo.Model=v9\n"));
        assertTrue(text, text.endsWith("Net.WIFI_AP.CryptoKey=v30\nNet.WIFI_AP.SSID=v31\n"));
    }

    @Test
    public void deviceFirmwareInfo() {
        callback.setDeviceFWInfoCallback((error, info) -> { got[0] = error; got[1] = info; });
        feed(Type.GET_DEVICE_FW_INFO, OK);
        feed(Type.GET_DEVICE_FW_INFO_PACKET, 0, 5);
        for (int seq = 1; seq <= 5; seq++) {
            // Nothing is delivered until all five parts have arrived.
            assertNull(got[1]);
            // Each part is [sequence][type byte][length 2][text], with the type byte equal to the
            // sequence, so V1 to V5 are stored under type bytes 1 to 5.
            feed(Type.GET_DEVICE_FW_INFO_PACKET, b(seq, seq, 2), ("V" + seq).getBytes());
        }
        DeviceFWInfo info = (DeviceFWInfo) got[1];
        // Type byte 5 is read back as GPS and type byte 2 as BLE_APP.
        assertEquals("V5", info.getVersion(FirmwareType.GPS));
        assertEquals("V2", info.getVersion(FirmwareType.BLE_APP));
    }

    @Test
    public void setCommandPeriodicMessageAndSystemControlReplies() {
        // A null error is recorded as ok, so the slot also shows that the listener ran.
        callback.setSetCommandCallback(error -> got[0] = error == null ? "ok" : error.getMessage());
        callback.setPeriodicMessageCallback(error -> got[1] = error.getMessage());
        callback.setSystemControlCommandCallback((error, result) -> { got[2] = error; got[3] = result; });
        feed(Type.SET_COMMAND, OK);
        feed(Type.PERIODIC_MESSAGE, BUSY);
        assertEquals("ok", got[0]);
        assertEquals("BUSY", got[1]);

        // The byte after the code is the result, and 0x01 gives on.
        feed(Type.SYSTEM_CONTROL_COMMAND, OK, 0x01);
        assertNull(got[2]);
        assertEquals("on", got[3]);
        // A BUSY reply still delivers its result, off for 0x00, together with the error.
        feed(Type.SYSTEM_CONTROL_COMMAND, BUSY, 0x00);
        assertEquals("BUSY", ((Error) got[2]).getMessage());
        assertEquals("off", got[3]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fileListDownload() {
        callback.setGetFileListCallback((error, list) -> { got[0] = error; got[1] = list; });
        feed(Type.BEGIN_FILE_LIST_DOWNLOAD_PACKET, OK, 0, 0, 2);
        byte[] list = cat(info("EVENT001.MP4", 7, 1000), info("settings", 1, 70000));
        // Part 0 carries 30 of the 42 list bytes, so the second record is split: 9 bytes here and
        // 12 in part 1.
        feed(Type.FILE_LIST_DOWNLOAD_PART_PACKET, b(0), Arrays.copyOf(list, 30));
        feed(Type.FILE_LIST_DOWNLOAD_PART_PACKET, b(1), Arrays.copyOfRange(list, 30, 42));
        // A part with sequence 2 and no data ends the list and delivers it.
        feed(Type.FILE_LIST_DOWNLOAD_PART_PACKET, 2);

        assertNull(got[0]);
        List<FileInfo> files = (List<FileInfo>) got[1];
        assertEquals(2, files.size());
        assertEquals("EVENT001.MP4", files.get(0).getFileName());
        // Type byte 7 maps to FileType.EPO.
        assertEquals(FileType.EPO, files.get(0).getFileType());
        // Size 70000 has three non-zero bytes, so it checks that the size bytes above the lowest
        // are combined too.
        assertEquals(70000, files.get(1).getFileSize());
    }

    /** The file content 1, 2, 3 with its CRC-16/CCITT-FALSE, little-endian. */
    static final byte[] FILE = b(1, 2, 3), CRC = b(0xAD, 0xAD);

    void beginDownload() {
        callback.setGetFileCallback((error, progress, stream, crc) -> {
            got[0] = error; got[1] = progress; got[2] = stream; got[3] = crc;
        });
        // Starts a download of FILE.length bytes with a successful response, and the listener's
        // four arguments go to slots 0 to 3.
        feed(Type.BEGIN_FILE_DOWNLOAD_PACKET, OK, 0, 0, 0, FILE.length, 0);
    }

    byte[] header() {
        // The 22-byte header: version 0, then the info record for A.BIN with type 0 and size 3.
        return cat(b(0), info("A.BIN", 0, FILE.length));
    }

    void assertDownloaded() throws Exception {
        assertNull(got[0]);
        // Progress 100 marks a finished download.
        assertEquals(100, got[1]);
        byte[] data = new byte[3];
        assertEquals(3, ((InputStream) got[2]).read(data));
        assertArrayEquals(FILE, data);
        // The CRC is reported as a long, so bytes 0xAD 0xAD arrive as 0xADAD.
        assertEquals(0xADADL, got[3]);
    }

    @Test
    public void fileDownloadWithCrcCheck() throws Exception {
        beginDownload();
        // The header's tail, the data and the CRC share the second part.
        feed(Type.FILE_DOWNLOAD_PART_PACKET, b(0), Arrays.copyOf(header(), 10));
        // Part 1 carries the header's last 12 bytes, the data and the CRC, so the callback must
        // find where the data starts inside a part.
        feed(Type.FILE_DOWNLOAD_PART_PACKET, b(1), Arrays.copyOfRange(header(), 10, 22), FILE, CRC);
        // The empty part 2 ends the download.
        feed(Type.FILE_DOWNLOAD_PART_PACKET, 2);
        assertDownloaded();

        beginDownload();
        // A second download on the same callback comes entirely in part 0, with a CRC whose low
        // byte is off by one.
        feed(Type.FILE_DOWNLOAD_PART_PACKET, b(0), header(), FILE, b(0xAD, 0xAE));
        // Ending this download with the wrong CRC reports ERROR_READ_FILE_CRC_FAILED and writes
        // the abort opcode.
        feed(Type.FILE_DOWNLOAD_PART_PACKET, 1);
        assertEquals(QuanotraError.ERROR_READ_FILE_CRC_FAILED.toString(), ((Error) got[0]).getMessage());
        // The abort is the first write of the test, so the good download wrote nothing.
        assertArrayEquals(b(OpCode.ABORT_OPERATION.getCode()), written.get(0));
    }

    @Test
    public void resumeOfADownload() throws Exception {
        beginDownload();
        // Part 0 brings the header and only the first data byte, 1.
        feed(Type.FILE_DOWNLOAD_PART_PACKET, b(0), header(), b(1));
        // The device resumes at offset 1 and sends the header again, then the rest.
        feed(Type.RESUME_FILE_DOWNLOAD, OK, 0x01, 0, 0, 0, 1);
        // After the resume response, the header arrives again and is not taken as data.
        feed(Type.FILE_DOWNLOAD_PART_PACKET, b(0), header());
        // Bytes 2 and 3 follow. The CRC still covers 1, 2 and 3, so the byte received before the
        // resume is kept.
        feed(Type.FILE_DOWNLOAD_PART_PACKET, b(1), b(2, 3), CRC);
        feed(Type.FILE_DOWNLOAD_PART_PACKET, 2);
        assertDownloaded();
    }

    @Test
    public void newFileGenerated() {
        callback.setGenerateNewFileCallback((error, fileInfo) -> got[0] = fileInfo);
        byte[] record = info("NEW.MP4", 7, 4096);
        // Sequence 0 carries the first 10 bytes of the record.
        feed(Type.NEW_FILE_GENERATED, b(0, 0), Arrays.copyOf(record, 10));
        // Sequence 1 completes the 21-byte record, and the listener then gets the FileInfo.
        feed(Type.NEW_FILE_GENERATED, b(1, 0xFF), Arrays.copyOfRange(record, 10, 21));

        FileInfo info = (FileInfo) got[0];
        assertEquals("NEW.MP4", info.getFileName());
        assertEquals(FileType.EPO, info.getFileType());
        // The size bytes 0x00 0x00 0x10 0x00 give 4096.
        assertEquals(4096, info.getFileSize());
    }

    @Test
    public void instantaneousData() {
        callback.setInstantaneousCallback((error, data) -> { got[0] = error; got[1] = data; });
        feed(Type.INSTANTANEOUS, OK, 0);
        // After the leading 9 come two four-byte big-endian fields, distance 0x00000100 = 256 and
        // steps 50, then 60, then two-byte fields 70 and 80. The last of these is read as calories
        // from active.
        feed(Type.INSTANTANEOUS_DATA, 9, 0, 0, 1, 0, 0, 0, 0, 50, 0, 0, 0, 60, 0, 70, 0, 80);
        InstantaneousData data = (InstantaneousData) got[1];
        assertEquals(256, data.accumulatedDistance);
        assertEquals(50, data.accumulateSteps);
        assertEquals(80, data.accumulatedCaloriesFromActive);
    }

    @Test
    public void activityDataChanged() {
        callback.setActivityDataChangeCallback((error, data) -> got[0] = data);
        feed(Type.ACTIVITY_DATA_CHANGED, 3, 0xFF, 0, 0, 1);
        assertEquals(3, ((com.quanotra.ble.project.mercury.callback.ActivityDataChangeCallback.Data) got[0]).dataType);
        // The value is read unsigned: 0xFF000001 = 4278190081, not the negative int those bytes
        // would form.
        assertEquals(0xFF000001L, ((com.quanotra.ble.project.mercury.callback.ActivityDataChangeCallback.Data) got[0]).value);
    }

    @Test
    public void gpsEphemerisTime() {
        callback.setGetGpsEphemerisTimeCallback((error, time) -> { got[0] = error; got[1] = time; });
        feed(Type.GPS_EPHEMERIS_TIME, OK, 0x60, 0, 0, 0);
        // The date's milliseconds are the big-endian seconds value 0x60000000 times 1000.
        assertEquals(0x60000000L * 1000, ((com.quanotra.ble.project.mercury.ephemeris.GpsEphemerisTime) got[1]).getDate().getTime());
        feed(Type.GPS_EPHEMERIS_TIME, OK, 0, 0, 0, 0);
        // An all-zero time is reported as ERROR_GET_GPS_EPHEMERIS_TIME.
        assertEquals(QuanotraError.ERROR_GET_GPS_EPHEMERIS_TIME.toString(), ((Error) got[0]).getMessage());
    }

    @Test
    public void firmwareVersionAndAbort() {
        callback.setGetFirmwareVersionCallback((error, version) -> got[0] = version);
        callback.setAbortOperationCallback((error, type) -> got[1] = type);
        // The version text follows the code and two further bytes.
        feed(Type.FIRMWARE_VERSION, b(OK, 2, 1), "1.0.7".getBytes());
        feed(Type.ABORT_OPERATION, OK, 2);
        assertEquals("1.0.7", got[0]);
        // Operation type 2 maps to FILE_DOWNLOAD.
        assertEquals(AsynchronousOperationType.FILE_DOWNLOAD, got[1]);
    }

    @Test
    public void filePushReplies() {
        callback.setSetFileCallback((error, progress) -> { got[0] = error; got[1] = progress; });
        feed(Type.SEND_BINARY_DATA, OK);
        assertNull(got[0]);
        // A successful binary data reply finishes the push with no error and progress 100.
        assertEquals(100, got[1]);
        // A push error the API cannot resume from reaches the listener.
        feed(Type.FILE_PUSH_ERROR_PACKET, 7, 0, 0, 0, 36, 0x12, 0x34);
        // The error message is the packet type's name, and progress -100 marks the failure.
        assertEquals("FILE_PUSH_ERROR_PACKET", ((Error) got[0]).getMessage());
        assertEquals(-100, got[1]);
    }

    @Test
    public void notificationAttributeRequest() {
        // App id, title of at most 10, message of at most 0x0120, negative action label.
        feed(Type.NOTIFICATION_ATTRIBUTES, 0x00, 0x01, 0x0A, 0x00, 0x03, 0x20, 0x01, 0x07);
        // Ids 1 and 3 carry a two-byte little-endian size (0x0A 0x00 = 10, 0x20 0x01 = 288), while
        // ids 0 and 7 carry none, so eight bytes yield four attributes.
        assertEquals(4, attributes.size());
        assertEquals(ID.APP_IDENTIFIER, attributes.get(0).id);
        assertEquals(ID.TITLE, attributes.get(1).id);
        assertEquals(10, attributes.get(1).size);
        assertEquals(288, attributes.get(2).size);
        assertEquals(ID.NEGATIVE_ACTION_lABEL, attributes.get(3).id);
    }

    @Test
    public void receivedUuidReachesTheListener() {
        callback.setGetSerialNumberCallback((key, uuid) -> got[0] = uuid);
        callback.onReceiveUUID("SN", "123e4567");
        // The uuid string reaches the listener unchanged; the key is not checked.
        assertEquals("123e4567", got[0]);
    }

    @Test
    public void listPartsWithoutAResponseReportInvalidDataAndNoList() {
        callback.setMenuSettingListCallback((error, list) -> { got[0] = error; got[1] = list; });
        // The preset value means a null afterwards proves the listener ran with a null list.
        got[1] = "unset";
        // A list part with no response before it is rejected.
        feed(Type.GET_MENU_SETTING_LIST_PACKET, 0, 1);
        assertEquals(QuanotraError.ERROR_INVALID_DATA.toString(), ((Error) got[0]).getMessage());
        assertNull(got[1]);
    }

    @Test
    public void filePushPumpAsksForThePacketAfterAnUnsignedSequence() {
        // This local hides the written field; only the characteristic's value is read.
        BluetoothGattCharacteristic written = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        written.setValue(b(OpCode.SEND_BINARY_DATA.getCode(), 0x80));
        callback.OnWriteCommand(written);
        // The sequence byte 0x80 is read as unsigned 128, so packet 129 is asked for; a signed
        // read would give -127.
        assertEquals(129, nextFilePacket);
    }
}
