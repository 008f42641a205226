package com.quanotra.ble.project.nabi;

import android.content.Context;

import com.quanotra.ble.component.QuanotraBleApiBase;
import com.quanotra.ble.core.QuanotraBleManager;
import com.quanotra.ble.project.mercury.callback.AbortOperationCallback;
import com.quanotra.ble.project.mercury.callback.NotificationCallback;
import com.quanotra.ble.project.mercury.notification.NotificationContent;
import com.quanotra.ble.project.mercury.notification.SourceType;
import com.quanotra.ble.project.mercury.packet.FilePushErrorPacket;
import com.quanotra.ble.project.mercury.packet.NotificationAttribute;
import com.quanotra.ble.project.mercury.packet.Packet;
import com.quanotra.ble.project.mercury.packet.ResponseBeginFilePushPacket;
import com.quanotra.ble.project.mercury.packet.ResponseResumeFilePushPacket;
import com.quanotra.ble.project.nabi.callback.MenuSettingListCallback;
import com.quanotra.ble.project.nabi.callback.NabiCallback;
import com.quanotra.ble.project.nabi.callback.SetCommandCallback;
import com.quanotra.ble.project.nabi.callback.VendorInfoCallback;
import com.quanotra.ble.project.nabi.callback.WifiModeSwitchCallback;
import com.quanotra.ble.project.nabi.packet.DataDownloadPacket;
import com.quanotra.ble.project.nabi.packet.FlowControlStatusPacket;
import com.quanotra.ble.project.nabi.packet.ResponseValuePacket;
import com.quanotra.ble.project.nabi.packet.SyncSwitchDataPacket;

import com.quanotra.ble.utility.QuanotraError;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

/**
 * Send side of the dashcam's BLE protocol. It owns the NabiCallback that the device's packets
 * reach, and writes its commands through a CommandWriter, one at a time: the next queued command
 * goes when the last write has completed (nextCommand). Nothing in the app starts a file push or
 * a DVR upload or download, so their steps stay empty.
 *
 * A notification is announced, the device asks for the attributes it wants, and their data go
 * in SET_ANDROID_NOTIFITCATION DATA packets of at most 18 bytes (layouts in NotificationContent).
 * A Wi-Fi mode switch is [WIFI_MODE_SWITCH][on 1/0][mode][band], then
 * [SYNC_WIFI_MODE_SWITCH_DATA][0x00] asks for the device's switch data; each SyncSwitchDataPacket
 * carries one UTF-8 "key=value", which reaches the Wi-Fi mode switch listener, as does an
 * emergency recording event under EMERGENCY_RECORD_START.
 */
public class NabiApi extends QuanotraBleApiBase {

    /**
     * Writes one command, [OpCode][parameters...], to the device.
     */
    public interface CommandWriter {
        void writeCommand(byte[] value);
    }

    public static final String EMERGENCY_RECORD_START = "EmergencyRecordStart";
    private static final int ATTRIBUTE_DATA_LENGTH = 18;
    private static final byte SYNC_REQUEST = 0x00;

    private final CommandWriter mWriter;
    private final NabiCallback mCallback;

    private final LinkedList<byte[]> mCommands = new LinkedList<>();
    private boolean mWriting = false;
    private final LinkedList<byte[]> mWifiModeSwitchCommands = new LinkedList<>();
    private final LinkedList<NotificationContent> mNotifications = new LinkedList<>();
    private NotificationContent mCurrentNotification;
    private final LinkedList<byte[]> mAttributeData = new LinkedList<>();

    public NabiApi(CommandWriter writer) {
        mWriter = writer;
        mCallback = new NabiCallback(this);
    }

    /**
     * Writes through the manager, which hands the device's packets to this API's NabiCallback. A
     * write the link never takes lets the next command go; for a notification's, the next
     * notification goes too.
     */
    public NabiApi(Context context, final QuanotraBleManager manager) {
        mWriter = value -> manager.writeCommand(value, () -> {
            if (value[0] == Packet.OpCode.SET_ANDROID_NOTIFITCATION.getCode()) {
                sendNextNotificationContent();
            }
            nextCommand();
        });
        mCallback = new NabiCallback(this);
        manager.setReceiveCallback(mCallback);
    }

    public NabiCallback getCallback() {
        return mCallback;
    }

    /**
     * The device answers with a ResponseAbortOperation, which reaches callback.
     */
    @Override
    public void abortOperation(AbortOperationCallback callback) {
        mCallback.setAbortOperationCallback(callback);
        writeCommand(new byte[]{Packet.OpCode.ABORT_OPERATION.getCode()});
    }

    /**
     * The device answers with ResponseMenuSettingList and the MenuSettingListPackets.
     */
    public void getMenuSettingList(MenuSettingListCallback callback) {
        mCallback.setMenuSettingListCallback(callback);
        writeCommand(new byte[]{Packet.OpCode.GET_MENU_SETTING_LIST.getCode()});
    }

    public void getVendorInfo(VendorInfoCallback callback) {
        mCallback.setVendorInfoCallback(callback);
        writeCommand(new byte[]{Packet.OpCode.GET_VENDOR_INFO.getCode()});
    }

    /**
     * Sets one setting, [SET_COMMAND][setting id as in BLESettingPropertyDefine][value].
     */
    public void setCommand(int settingId, int value, SetCommandCallback callback) {
        mCallback.setSetCommandCallback(callback);
        writeCommand(new byte[]{Packet.OpCode.SET_COMMAND.getCode(), (byte) settingId, (byte) value});
    }

    public void switchWiFiMode(boolean on, int mode, int band, WifiModeSwitchCallback callback) {
        mCallback.setWiFiModeSwitchCallback(callback);
        synchronized (mWifiModeSwitchCommands) {
            mWifiModeSwitchCommands.clear();
            mWifiModeSwitchCommands.add(new byte[]{Packet.OpCode.WIFI_MODE_SWITCH.getCode(), (byte) (on ? 1 : 0), (byte) mode, (byte) band});
            mWifiModeSwitchCommands.add(new byte[]{Packet.OpCode.SYNC_WIFI_MODE_SWITCH_DATA.getCode(), SYNC_REQUEST});
        }
        startNextWifiModeSwitchCommand();
    }

    /**
     * Queues the notification; it is announced once those before it have been sent.
     */
    public void setNotification(NotificationContent content, NotificationCallback callback) {
        mCallback.setNotificationCallback(callback);
        synchronized (mNotifications) {
            mNotifications.add(content);
            if (mCurrentNotification != null) {
                return;
            }
        }
        sendNextNotificationContent();
    }

    private void writeCommand(byte[] value) {
        synchronized (mCommands) {
            mCommands.add(value);
            if (mWriting) {
                return;
            }
            mWriting = true;
            value = mCommands.poll();
        }
        mWriter.writeCommand(value);
    }

    @Override
    public boolean ResumeRequestDownloadFile() {
        return false;
    }

    @Override
    public void sendNextNotificationContent() {
        NotificationContent content;
        synchronized (mNotifications) {
            content = mNotifications.poll();
            mCurrentNotification = content;
        }
        if (content != null) {
            writeCommand(content.encodeNotification());
        }
    }

    @Override
    public void updateInstantaneousTimer(int timer) {
    }

    @Override
    public void switchWiFiModeTimeOut() {
        mCallback.setSyncSwitchDataResult(new Error(QuanotraError.ERROR_TIMEOUT.toString()), "", "");
    }

    @Override
    public void startDownloadDVRFileTimeOut() {
    }

    @Override
    public void startUploadDVRFileTimeOut() {
    }

    public void cancelAbortTimer() {
    }

    public void cancelInstantaneousTimer() {
    }

    public void nextCommand() {
        byte[] value;
        synchronized (mCommands) {
            value = mCommands.poll();
            mWriting = (value != null);
        }
        if (value != null) {
            mWriter.writeCommand(value);
        }
    }

    public long getPacketInterval() {
        return 0;
    }

    public boolean setResumeFile(FilePushErrorPacket packet) {
        return false;
    }

    public void setupFileStream(ResponseBeginFilePushPacket packet) {
    }

    public void sendNextFilePacket(int sequence) {
    }

    public void setupResumeFileStream(ResponseResumeFilePushPacket packet) {
    }

    public void continueEPOFilePush(ResponseResumeFilePushPacket packet) {
    }

    public void beginEPOFilePush() {
    }

    public void resumeStartDownloadFile() {
    }

    public void onRecieveNotificationAttributeList(List<NotificationAttribute.Attribute> attributes) {
        NotificationContent content = mCurrentNotification;
        if (content == null) {
            return;
        }
        byte[] data = content.encodeAttributes(attributes);
        synchronized (mAttributeData) {
            mAttributeData.clear();
            for (int pos = 0; pos < data.length; pos += ATTRIBUTE_DATA_LENGTH) {
                byte[] packet = new byte[2 + Math.min(ATTRIBUTE_DATA_LENGTH, data.length - pos)];
                packet[0] = Packet.OpCode.SET_ANDROID_NOTIFITCATION.getCode();
                packet[1] = SourceType.DATA.getCode();
                System.arraycopy(data, pos, packet, 2, packet.length - 2);
                mAttributeData.add(packet);
            }
        }
        sendNextAtrributeData();
    }

    /**
     * After the last packet of a notification's data, the next notification goes.
     */
    public void sendNextAtrributeData() {
        byte[] packet;
        synchronized (mAttributeData) {
            packet = mAttributeData.poll();
        }
        if (packet != null) {
            writeCommand(packet);
        } else {
            sendNextNotificationContent();
        }
    }

    public void startNextWifiModeSwitchCommand() {
        byte[] command;
        synchronized (mWifiModeSwitchCommands) {
            command = mWifiModeSwitchCommands.poll();
        }
        if (command != null) {
            writeCommand(command);
        }
    }

    public void handleSwitchData(SyncSwitchDataPacket packet) {
        String text = (packet.getData() == null) ? "" : new String(packet.getData(), StandardCharsets.UTF_8);
        int pos = text.indexOf('=');
        if (pos < 0) {
            mCallback.setSyncSwitchDataResult(new Error(QuanotraError.ERROR_INVALID_DATA.toString()), "", "");
        } else {
            mCallback.setSyncSwitchDataResult(null, text.substring(0, pos), text.substring(pos + 1));
        }
    }

    /**
     * A sync packet has been written; what is left of the switch goes on.
     */
    public void syncSwitchData() {
        startNextWifiModeSwitchCommand();
    }

    public void getEmergencyRecordStart(short emergencyRecordStart) {
        mCallback.setSyncSwitchDataResult(null, EMERGENCY_RECORD_START, String.valueOf(emergencyRecordStart));
    }

    public void sendUploadDVRCommand(ResponseValuePacket packet) {
    }

    public void resetUploadDVRStream() {
    }

    public void sendUploadDVRFileSize() {
    }

    public void sendUploadDVRFileCheckSum() {
    }

    public void sendUploadDVRFileData(FlowControlStatusPacket packet) {
    }

    public void sendUploadDVRFileData() {
    }

    public void sendDownloadDVRCommand(ResponseValuePacket packet) {
    }

    public void resetDownloadDVRStream() {
    }

    public void recieveDownloadDVRFileData(DataDownloadPacket packet) {
    }
}
