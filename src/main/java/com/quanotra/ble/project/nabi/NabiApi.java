package com.quanotra.ble.project.nabi;

import com.quanotra.ble.component.QuanotraBleApiBase;
import com.quanotra.ble.project.mercury.callback.AbortOperationCallback;
import com.quanotra.ble.project.mercury.packet.FilePushErrorPacket;
import com.quanotra.ble.project.mercury.packet.NotificationAttribute;
import com.quanotra.ble.project.mercury.packet.Packet;
import com.quanotra.ble.project.mercury.packet.ResponseBeginFilePushPacket;
import com.quanotra.ble.project.mercury.packet.ResponseResumeFilePushPacket;
import com.quanotra.ble.project.nabi.callback.NabiCallback;
import com.quanotra.ble.project.nabi.packet.DataDownloadPacket;
import com.quanotra.ble.project.nabi.packet.FlowControlStatusPacket;
import com.quanotra.ble.project.nabi.packet.ResponseValuePacket;
import com.quanotra.ble.project.nabi.packet.SyncSwitchDataPacket;

import java.util.List;

/**
 * Send side of the dashcam's BLE protocol. It owns the NabiCallback that the device's packets
 * reach, and writes its commands through a CommandWriter. So far it sends the abort; the other
 * members NabiCallback calls are still to be filled in together with the GATT manager.
 */
public class NabiApi extends QuanotraBleApiBase {

    /**
     * Writes one command, [OpCode][parameters...], to the device.
     */
    public interface CommandWriter {
        void writeCommand(byte[] value);
    }

    private final CommandWriter mWriter;
    private final NabiCallback mCallback;

    public NabiApi(CommandWriter writer) {
        mWriter = writer;
        mCallback = new NabiCallback(this);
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
        mWriter.writeCommand(new byte[]{Packet.OpCode.ABORT_OPERATION.getCode()});
    }

    @Override
    public boolean ResumeRequestDownloadFile() {
        return false;
    }

    @Override
    public void sendNextNotificationContent() {
    }

    @Override
    public void updateInstantaneousTimer(int timer) {
    }

    @Override
    public void switchWiFiModeTimeOut() {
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
    }

    public void sendNextAtrributeData() {
    }

    public void startNextWifiModeSwitchCommand() {
    }

    public void handleSwitchData(SyncSwitchDataPacket packet) {
    }

    public void syncSwitchData() {
    }

    public void getEmergencyRecordStart(short emergencyRecordStart) {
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
