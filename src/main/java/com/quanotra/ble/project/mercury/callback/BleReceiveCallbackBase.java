/*
 * Base for each project's receive callback. QuanotraBleManager passes each notification's bytes to
 * onReceivePacket and each successful write to OnWriteCommand. onReceivePacket reads a type byte,
 * plus a code byte for response types, then builds that type's packet class from the same Decoder
 * so the packet reads the remaining bytes. Hooks such as sendGetFileCallback or
 * setPeriodicMessageResult are not reached from onReceivePacket.
 */
package com.quanotra.ble.project.mercury.callback;

import android.bluetooth.BluetoothGattCharacteristic;

import com.quanotra.ble.project.mercury.file.FileInfo;
import com.quanotra.ble.project.mercury.packet.ActivityDataChangedPacket;
import com.quanotra.ble.project.mercury.packet.ConnectionIntervalChangedPacket;
import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.FileDownloadErrorPacket;
import com.quanotra.ble.project.mercury.packet.FileDownloadPartPacket;
import com.quanotra.ble.project.mercury.packet.FileListDownloadPartPacket;
import com.quanotra.ble.project.mercury.packet.FilePushErrorPacket;
import com.quanotra.ble.project.mercury.packet.InstantaneousDataPacket;
import com.quanotra.ble.project.mercury.packet.NewFileGeneratedPacket;
import com.quanotra.ble.project.mercury.packet.NotificationAttributesPacket;
import com.quanotra.ble.project.mercury.packet.Packet;
import com.quanotra.ble.project.mercury.packet.ResponseAbortOperation;
import com.quanotra.ble.project.mercury.packet.ResponseBeginFileDownloadPacket;
import com.quanotra.ble.project.mercury.packet.ResponseBeginFileListDownloadPacket;
import com.quanotra.ble.project.mercury.packet.ResponseBeginFilePushPacket;
import com.quanotra.ble.project.mercury.packet.ResponseDeleteFilePacket;
import com.quanotra.ble.project.mercury.packet.ResponseFirmwareVersion;
import com.quanotra.ble.project.mercury.packet.ResponseGpsEphemerisTimePacket;
import com.quanotra.ble.project.mercury.packet.ResponseInstanteousePacket;
import com.quanotra.ble.project.mercury.packet.ResponsePacket;
import com.quanotra.ble.project.mercury.packet.ResponseQueryIncompleteFilePushPacket;
import com.quanotra.ble.project.mercury.packet.ResponseResumeFileDownloadPacket;
import com.quanotra.ble.project.mercury.packet.ResponseResumeFilePushPacket;
import com.quanotra.ble.project.mercury.packet.ResponseSendBinaryDataPacket;
import com.quanotra.ble.project.mercury.packet.ResponseSetNotificationPacket;
import com.quanotra.ble.project.nabi.packet.DataDownloadPacket;
import com.quanotra.ble.project.nabi.packet.DeviceFWInfoPacket;
import com.quanotra.ble.project.nabi.packet.FlowControlStatusPacket;
import com.quanotra.ble.project.nabi.packet.MenuSettingListPacket;
import com.quanotra.ble.project.nabi.packet.ResponseDeviceFWInfo;
import com.quanotra.ble.project.nabi.packet.ResponseMenuSettingList;
import com.quanotra.ble.project.nabi.packet.ResponsePeriodicMessage;
import com.quanotra.ble.project.nabi.packet.ResponseSetCommand;
import com.quanotra.ble.project.nabi.packet.ResponseSyncSwitchData;
import com.quanotra.ble.project.nabi.packet.ResponseSystemControlCommand;
import com.quanotra.ble.project.nabi.packet.ResponseValuePacket;
import com.quanotra.ble.project.nabi.packet.ResponseVendorInfo;
import com.quanotra.ble.project.nabi.packet.ResponseWifiModeSwitch;
import com.quanotra.ble.project.nabi.packet.SyncDVREmergencyEventPacket;
import com.quanotra.ble.project.nabi.packet.SyncSwitchDataPacket;
import com.quanotra.ble.project.nabi.packet.VendorInfoPacket;

import java.io.InputStream;
import java.util.List;

/**
 * Receiver of the device's packets. onReceivePacket turns a notification's bytes into the packet
 * its type byte names (framing in Packet) and calls the matching method; every method does nothing
 * until a project's callback overrides it.
 */
public abstract class BleReceiveCallbackBase {

    /**
     * A notification whose type byte no Packet.Type has is dropped.
     */
    public void onReceivePacket(byte[] value) {
        // The Decoder reads forward from the first byte, so each read consumes the bytes it
        // returns.
        Decoder decoder = new Decoder(value);
        Packet.Type type = Packet.Type.getByCode(decoder.uint8());
        if (type == null) {
            return;
        }
        // The code byte is read only for response types, so a response is laid out as type, code,
        // body, and any other packet as type, body. Reading it before the switch leaves the
        // Decoder at the body for every constructor.
        ResponsePacket.ResponseCode code = type.isResponse() ? ResponsePacket.ResponseCode.getByCode(decoder.uint8()) : null;
        // A type that has no case here is dropped after its header bytes are read.
        switch (type) {
            case BEGIN_FILE_LIST_DOWNLOAD_PACKET: onResponseGetFileList(new ResponseBeginFileListDownloadPacket(code, decoder)); break;
            case BEGIN_FILE_DOWNLOAD_PACKET: onResponseGetFile(new ResponseBeginFileDownloadPacket(code, decoder)); break;
            case RESUME_FILE_DOWNLOAD: onResponseResumeDownloadFile(new ResponseResumeFileDownloadPacket(code, decoder)); break;
            case BEGIN_FILE_PUSH: onResponseSetFile(new ResponseBeginFilePushPacket(code, decoder)); break;
            // Begin-push and send-binary-data responses share the name onResponseSetFile; the
            // packet's class picks the overload.
            case SEND_BINARY_DATA: onResponseSetFile(new ResponseSendBinaryDataPacket(code, decoder)); break;
            case RESUME_FILE_PUSH: onResponseResumeSetFile(new ResponseResumeFilePushPacket(code, decoder)); break;
            case QUERY_INCOMPLETE_FILE_PUSH: onResponseQueryFile(new ResponseQueryIncompleteFilePushPacket(code, decoder)); break;
            case DELETE_FILE: onResponseDeleteFile(new ResponseDeleteFilePacket(code, decoder)); break;
            case ABORT_OPERATION: onResponseAbortOperation(new ResponseAbortOperation(code, decoder)); break;
            // onReponseInstantaneous is spelled as declared, and an override must use that same
            // spelling.
            case INSTANTANEOUS: onReponseInstantaneous(new ResponseInstanteousePacket(code, decoder)); break;
            case GPS_EPHEMERIS_TIME: onResponseGetGpsEphemerisTime(new ResponseGpsEphemerisTimePacket(code, decoder)); break;
            case FIRMWARE_VERSION: onResponseGetFirmwareVersion(new ResponseFirmwareVersion(code, decoder)); break;
            case SET_NOTIFICATION: onResponseSetNotification(new ResponseSetNotificationPacket(code, decoder)); break;
            case PERIODIC_MESSAGE: onResponsePeriodicMessage(new ResponsePeriodicMessage(code, decoder)); break;
            case SET_COMMAND: onResponseSetCommand(new ResponseSetCommand(code, decoder)); break;
            case SYSTEM_CONTROL_COMMAND: onResponseSystemControlCommand(new ResponseSystemControlCommand(code, decoder)); break;
            case GET_MENU_SETTING_LIST: onResponseMenuSettingList(new ResponseMenuSettingList(code, decoder)); break;
            case GET_VENDOR_INFO: onResponseVendorInfo(new ResponseVendorInfo(code, decoder)); break;
            case GET_DEVICE_FW_INFO: onResponseDeviceFWInfo(new ResponseDeviceFWInfo(code, decoder)); break;
            case WIFI_MODE_SWITCH: onResponseWifiModeSwitch(new ResponseWifiModeSwitch(code, decoder)); break;
            case SYNC_SWITCH_DATA: onResponseSyncSwitchData(new ResponseSyncSwitchData(code, decoder)); break;
            // These three share ResponseValuePacket and, unlike the other responses, also receive
            // the type.
            case UPLOAD_DVR_FILE: onResponseUploadDVRFile(new ResponseValuePacket(type, code, decoder)); break;
            case DOWNLOAD_DVR_FILE: onResponseDownloadDVRFile(new ResponseValuePacket(type, code, decoder)); break;
            case VALIDATE_DOWNLOAD: onResponseValidateDownload(new ResponseValuePacket(type, code, decoder)); break;
            // From here on the types carry no response code, so each constructor takes only the
            // Decoder.
            case FILE_LIST_DOWNLOAD_PART_PACKET: onReceiveFileList(new FileListDownloadPartPacket(decoder)); break;
            case FILE_DOWNLOAD_PART_PACKET: onReceiveFile(new FileDownloadPartPacket(decoder)); break;
            // A download error reaches the onReceiveFile overload for FileDownloadErrorPacket,
            // alongside the part packets.
            case FILE_DOWNLOAD_ERROR_PACKET: onReceiveFile(new FileDownloadErrorPacket(decoder)); break;
            case FILE_PUSH_ERROR_PACKET: filePushErrorCallback(new FilePushErrorPacket(decoder)); break;
            // Overrides must match this spelling exactly; an @Override annotation catches a
            // mismatch.
            case CONNECTION_INTERVAL_CHANGED: onReceiveConnectionIntervalChnaged(new ConnectionIntervalChangedPacket(decoder)); break;
            case NEW_FILE_GENERATED: onReceiveNewFileGenerated(new NewFileGeneratedPacket(decoder)); break;
            case INSTANTANEOUS_DATA: onReceiveInstantaneousData(new InstantaneousDataPacket(decoder)); break;
            case ACTIVITY_DATA_CHANGED: onReceiveActivityDataChanged(new ActivityDataChangedPacket(decoder)); break;
            case NOTIFICATION_ATTRIBUTES: onReceiveNotificationAttribute(new NotificationAttributesPacket(decoder)); break;
            // The onRecieve spelling is used by these hooks and their stubs below, and overrides
            // must match it.
            case GET_MENU_SETTING_LIST_PACKET: onRecieveMenuSettingList(new MenuSettingListPacket(decoder)); break;
            case GET_VENDOR_INFO_PACKET: onRecieveVendorInfo(new VendorInfoPacket(decoder)); break;
            case GET_DEVICE_FW_INFO_PACKET: onRecieveDeviceFWInfo(new DeviceFWInfoPacket(decoder)); break;
            case SYNC_SWITCH_DATA_PACKET: onRecieveSyncSwitchData(new SyncSwitchDataPacket(decoder)); break;
            case SYNC_DVR_EMERGENCY_EVENT: onRecieveSyncDVREmergencyEvent(new SyncDVREmergencyEventPacket(decoder)); break;
            case FLOW_CONTROL_STATUS: onRecieveFlowControlStatusPacket(new FlowControlStatusPacket(decoder)); break;
            // DataDownloadPacket also receives the type, as ResponseValuePacket does.
            case DATA_DOWNLOAD_PACKET: onReceiveDataDownloadPacket(new DataDownloadPacket(type, decoder)); break;
        }
    }

    public void onResponsePeriodicMessage(ResponsePeriodicMessage packet) {}
    public void setPeriodicMessageResult(Error error) {}
    public void onResponseSystemControlCommand(ResponseSystemControlCommand packet) {}
    public void setSystemControlCommandResult(Error error, String result) {}
    public void onResponseSetCommand(ResponseSetCommand packet) {}
    public void setSetCommandResult(Error error) {}
    public void sendGetFileListCallback(Error error, List<FileInfo> fileInfos) {}
    public void onResponseGetFileList(ResponseBeginFileListDownloadPacket responsePacket) {}
    public void onReceiveFileList(FileListDownloadPartPacket packet) {}
    public void sendGetFileCallback(Error error, int progress, InputStream fileStream, long crc) {}
    public void onResponseGetFile(ResponseBeginFileDownloadPacket responsePacket) {}
    public void onReceiveFile(FileDownloadPartPacket packet) {}
    public void onReceiveFile(FileDownloadErrorPacket errorPacket) {}
    public void filePushErrorCallback(FilePushErrorPacket errorPacket) {}
    public void sendSetFileCallback(Error error, int progress) {}
    public void onResponseSetFile(ResponseBeginFilePushPacket responsePacket) {}
    public void onResponseSetFile(ResponseSendBinaryDataPacket responsePacket) {}
    public void onReceiveConnectionIntervalChnaged(ConnectionIntervalChangedPacket intervalPacket) {}
    public void onResponseResumeDownloadFile(ResponseResumeFileDownloadPacket responsePacket) {}
    public void onResponseResumeSetFile(ResponseResumeFilePushPacket responsePacket) {}
    public void onResponseQueryFile(ResponseQueryIncompleteFilePushPacket responsePacket) {}
    public void onContinueSendBinaryData(int progress) {}
    public void onResponseDeleteFile(ResponseDeleteFilePacket responsePacket) {}
    /**
     * A second onResponseDeleteFile overload that takes only an Error, separate from the packet
     * overload the switch calls.
     */
    public void onResponseDeleteFile(Error error) {}
    public void onReponseInstantaneous(ResponseInstanteousePacket responsePacket) {}
    public void onReceiveNewFileGenerated(NewFileGeneratedPacket packet) {}
    public void onReceiveInstantaneousData(InstantaneousDataPacket packet) {}
    public void onReceiveActivityDataChanged(ActivityDataChangedPacket packet) {}
    public void onResponseGetGpsEphemerisTime(ResponseGpsEphemerisTimePacket packet) {}
    public void onResponseGetFirmwareVersion(ResponseFirmwareVersion packet) {}
    public void onResponseAbortOperation(ResponseAbortOperation packet) {}
    public void onResponseSetNotification(ResponseSetNotificationPacket responsePacket) {}
    public void onReceiveNotificationAttribute(NotificationAttributesPacket attributePacket) {}
    /**
     * onReceiveSetInfoError, onReceiveUUID and onFinishReOpenAdapter are not reached from
     * onReceivePacket.
     */
    public void onReceiveSetInfoError(Error error) {}
    public void onReceiveUUID(String key, String uuid) {}
    public void onFinishReOpenAdapter() {}
    public void onResponseMenuSettingList(ResponseMenuSettingList packet) {}
    public void onRecieveMenuSettingList(MenuSettingListPacket packet) {}
    public void setGetMenuSettingListResult(Error error) {}
    public void onResponseVendorInfo(ResponseVendorInfo packet) {}
    public void onRecieveVendorInfo(VendorInfoPacket packet) {}
    public void setGetVendorInfoResult(Error error) {}
    public void onResponseDeviceFWInfo(ResponseDeviceFWInfo packet) {}
    public void onRecieveDeviceFWInfo(DeviceFWInfoPacket packet) {}
    public void setGetDeviceFWInfoResult(Error error) {}
    public void onResponseWifiModeSwitch(ResponseWifiModeSwitch packet) {}
    public void onResponseSyncSwitchData(ResponseSyncSwitchData packet) {}
    public void onRecieveSyncSwitchData(SyncSwitchDataPacket packet) {}
    public void onRecieveSyncDVREmergencyEvent(SyncDVREmergencyEventPacket packet) {}
    public void onResponseUploadDVRFile(ResponseValuePacket packet) {}
    public void onRecieveFlowControlStatusPacket(FlowControlStatusPacket packet) {}
    public void onResponseDownloadDVRFile(ResponseValuePacket packet) {}
    public void onResponseValidateDownload(ResponseValuePacket packet) {}
    public void onReceiveDataDownloadPacket(DataDownloadPacket packet) {}
    /**
     * QuanotraBleManager calls this after each write that completes with GATT_SUCCESS, passing the
     * written characteristic.
     */
    public void OnWriteCommand(BluetoothGattCharacteristic characteristic) {}
    /**
     * Setters for the file callbacks; the base class ignores the callback it is given.
     */
    public void setGetFileListCallback(GetFileListCallback callback) {}
    public void setGetFileCallback(GetFileCallback callback) {}
}
