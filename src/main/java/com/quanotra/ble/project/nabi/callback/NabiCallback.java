/*
 * Receives decoded BLE packets for the NABI device and turns each one into a result for a
 * caller-registered listener. It also drives multi-step exchanges forward through the NabiApi
 * instance it was built with. Request/reply pairs cancel the shared TimerController wait timer
 * when the reply arrives. Streamed replies (file list, file download, menu settings, vendor info,
 * firmware info) start a wait timer for each part and gather state in FileAssistant or in the held
 * MenuSettingList, VendorInfo and DeviceFWInfo objects until the last part arrives. Uploads are
 * paced by write confirmations in OnWriteCommand, which asks NabiApi for the next packet and then
 * calls nextCommand.
 */
package com.quanotra.ble.project.nabi.callback;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.quanotra.ble.project.mercury.Instantaneous.InstantaneousAssistant;
import com.quanotra.ble.project.mercury.callback.AbortOperationCallback;
import com.quanotra.ble.project.mercury.callback.ActivityDataChangeCallback;
import com.quanotra.ble.project.mercury.callback.BleReceiveCallbackBase;
import com.quanotra.ble.project.mercury.callback.DeleteFileCallback;
import com.quanotra.ble.project.mercury.callback.FirmwareVersionCallback;
import com.quanotra.ble.project.mercury.callback.GenerateNewFileCallback;
import com.quanotra.ble.project.mercury.callback.GetFileCallback;
import com.quanotra.ble.project.mercury.callback.GetFileListCallback;
import com.quanotra.ble.project.mercury.callback.GpsEphemerisTimeCallback;
import com.quanotra.ble.project.mercury.callback.InstantaneousCallback;
import com.quanotra.ble.project.mercury.callback.NotificationCallback;
import com.quanotra.ble.project.mercury.callback.ReOpenAdapterCallback;
import com.quanotra.ble.project.mercury.callback.SetFileCallback;
import com.quanotra.ble.project.mercury.data.AsynchronousOperationType;
import com.quanotra.ble.project.mercury.ephemeris.GpsEphemerisTime;
import com.quanotra.ble.project.mercury.file.FileAssistant;
import com.quanotra.ble.project.mercury.file.FileInfo;
import com.quanotra.ble.project.mercury.file.FileType;
import com.quanotra.ble.project.mercury.file.NewFileStream;
import com.quanotra.ble.project.mercury.notification.SourceType;
import com.quanotra.ble.project.mercury.packet.ActivityDataChangedPacket;
import com.quanotra.ble.project.mercury.packet.ConnectionIntervalChangedPacket;
import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.FileDownloadErrorPacket;
import com.quanotra.ble.project.mercury.packet.FileDownloadPartPacket;
import com.quanotra.ble.project.mercury.packet.FileListDownloadPartPacket;
import com.quanotra.ble.project.mercury.packet.FilePushErrorPacket;
import com.quanotra.ble.project.mercury.packet.InstantaneousDataPacket;
import com.quanotra.ble.project.mercury.packet.NewFileGeneratedPacket;
import com.quanotra.ble.project.mercury.packet.NotificationAttribute;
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
import com.quanotra.ble.project.mercury.utility.TimerController;
import com.quanotra.ble.project.nabi.NabiApi;
import com.quanotra.ble.project.nabi.data.DeviceFWInfo;
import com.quanotra.ble.project.nabi.data.MenuSettingList;
import com.quanotra.ble.project.nabi.data.VendorInfo;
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
import com.quanotra.ble.project.twinkle.callback.QuanotraSetInfoCallback;
import com.quanotra.ble.project.twinkle.callback.QuanotraUUIDCallback;
import com.quanotra.ble.utility.QuanotraError;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The overridden BleReceiveCallbackBase hooks are the entry points. Each instance is tied for its
 * whole life to the single NabiApi passed to the constructor.
 */
public class NabiCallback extends BleReceiveCallbackBase {
    private static final String TAG = "NABI";

    /**
     * Used to send follow-up commands, aborts and next packets, and to cancel NabiApi's own
     * timers.
     */
    private NabiApi mNabi;

    /**
     * Upper bound in milliseconds that waitForInterval applies to the packet interval before
     * sleeping.
     */
    private static final long MIN_INTERVAL = 20L;

    /**
     * Listener slots, one per operation. Each is filled by the setter of the same name and emptied
     * by clearCallback.
     */
    private PeriodicMessageCallback mPeriodicMessageCallback;
    private SystemControlCommandCallback mSystemControlCommandCallback;
    private SetCommandCallback mSetCommandCallback;
    private GetFileListCallback mGetFileListCallback;
    private GetFileCallback mGetFileCallback;
    private SetFileCallback mSetFileCallback;
    private DeleteFileCallback mDeleteFileCallback;
    private QuanotraSetInfoCallback mSetInfoCallback;
    private QuanotraUUIDCallback mGetSerialNumberCallback;
    private InstantaneousCallback mInstantaneousCallback;
    private ActivityDataChangeCallback mActivityDataChangeCallback;
    private GpsEphemerisTimeCallback mGetGpsEphemerisTimeCallback;
    private FirmwareVersionCallback mFirmwareVersionCallback;
    private AbortOperationCallback mAbortOperationCallback;
    private NotificationCallback mNotificationCallback;
    private GenerateNewFileCallback mGenerateNewFileCallback;
    private ReOpenAdapterCallback mReOpenAdapterCallback;
    private DeviceFWInfoCallback mDeviceFWInfoCallback;
    private MenuSettingListCallback mMenuSettingListCallback;
    private VendorInfoCallback mVendorInfoCallback;

    private WifiModeSwitchCallback mWifiModeSwitchCallback;
    private SyncSwitchDataCallback mSyncSwitchDataCallback;

    /**
     * Replaced on each instantaneous response; later data packets are fed into whichever assistant
     * is current.
     */
    private InstantaneousAssistant mInstantaneousAssistant;
    /**
     * Created by a new-file packet with sequence number 0 and extended by the packets that follow
     * it.
     */
    private NewFileStream mNewFileStream;
    /**
     * Accumulators for multi-part replies. A successful response resets them, parts fill them, and
     * a copy is delivered on completion; any error sets the field back to null.
     */
    private DeviceFWInfo mDeviceFWInfo;
    private MenuSettingList mMenuSettingList;
    private VendorInfo mVendorInfo;

    /**
     * Only the NabiApi link is set here; the abort listener is nulled explicitly and every other
     * slot starts as null by default.
     */
    public NabiCallback(NabiApi nabi) {
        mNabi = nabi;
        mAbortOperationCallback = null;
    }

    @Override
    public void onResponsePeriodicMessage(ResponsePeriodicMessage packet) {
        // A reply has arrived, so the shared wait timer is cancelled before the outcome is worked
        // out.
        TimerController.getInstance().cancelWaitTimer();
        Error error = null;
        if (packet.isSuccess()) {
            Log.i(TAG, "onResponsePeriodicMessage ok!!");
        } else {
            Log.e(TAG, "onResponsePeriodicMessage error!!");
            // The error message is the response code's string form, so listeners can only tell
            // failures apart by comparing message text.
            error = new Error(packet.getResponseCode().toString());
        }
        setPeriodicMessageResult(error);
    }

    @Override
    public void setPeriodicMessageResult(Error error) {
        Log.i(TAG, "setPeriodicMessageResult");
        if (mPeriodicMessageCallback != null) {
            mPeriodicMessageCallback.didPeriodicMessage(error);
        }
    }

    @Override
    public void onResponseSystemControlCommand(ResponseSystemControlCommand packet) {
        TimerController.getInstance().cancelWaitTimer();
        Error error = null;
        String result = null;
        // The first data byte gives the state: 0x00 becomes "off" and 0x01 becomes "on". Any other
        // byte, or null or empty data, leaves the result null.
        byte[] data = packet.getData();
        if (data != null && data.length > 0) {
            if (data[0] == 0x00) {
                result = "off";
            } else if (data[0] == 0x01) {
                result = "on";
            } else {
                //unknown;
            }
            if (result != null) {
                Log.i(TAG, "onResponseSystemControlCommand: result_content = " + result);
            }
        }
        if (packet.isSuccess()) {
            Log.i(TAG, "onResponseSystemControlCommand ok!!");
        } else {
            Log.e(TAG, "onResponseSystemControlCommand error!!");
            error = new Error(packet.getResponseCode().toString());
        }
        // The decoded state is passed on even when the reply failed, so a failed reply can still
        // carry "on" or "off".
        setSystemControlCommandResult(error, result);
    }

    @Override
    public void setSystemControlCommandResult(Error error, String result) {
        Log.i(TAG, "setSystemControlCommandResult");
        if (mSystemControlCommandCallback != null) {
            mSystemControlCommandCallback.didSystemControlCommand(error, result);
        }
    }

    @Override
    public void onResponseSetCommand(ResponseSetCommand packet) {
        TimerController.getInstance().cancelWaitTimer();
        Error error = null;
        if (packet.isSuccess()) {
            Log.i(TAG, "onResponseSetCommand ok!!");
        } else {
            Log.e(TAG, "onResponseSetCommand error!!");
            error = new Error(packet.getResponseCode().toString());
        }
        setSetCommandResult(error);
    }

    @Override
    public void setSetCommandResult(Error error) {
        Log.i(TAG, "setSetCommandResult");
        if (mSetCommandCallback != null) {
            mSetCommandCallback.didSetCommand(error);
        }
    }

    @Override
    public void sendGetFileListCallback(Error error, List<FileInfo> fileInfos) {
        if (mGetFileListCallback != null) {
            GetFileListCallback cb = mGetFileListCallback;
            mGetFileListCallback = null;
            cb.didGetFileList(error, fileInfos);
        }
    }

    @Override
    public void onResponseGetFileList(ResponseBeginFileListDownloadPacket responsePacket) {
        TimerController.getInstance().startWaitFileListFirstStream(mNabi, this);
        FileAssistant.getInstance().setupFileListStream(responsePacket);
        if (!responsePacket.isSuccess()) {
            // The abort's own error and operation type are ignored. Whatever the abort outcome,
            // the listener gets ERROR_READ_FILE_LIST and a null list.
            AbortOperationCallback callback = new AbortOperationCallback() {
                @Override
                public void didAbortOperation(Error error, AsynchronousOperationType asynchronousOperationType) {
                    sendGetFileListCallback(new Error(QuanotraError.ERROR_READ_FILE_LIST.toString()), null);
                }
            };
            mNabi.abortOperation(callback);
            return;
        }

        // With a count of zero no list parts will follow, so the timer is cancelled and
        // FileAssistant's current list is delivered at once.
        if (responsePacket.getFileCount() == 0) {
            TimerController.getInstance().cancelWaitTimer();
            sendGetFileListCallback(null, FileAssistant.getInstance().getFileList());
        }
    }

    @Override
    public void onReceiveFileList(FileListDownloadPartPacket packet) {
        TimerController timer = TimerController.getInstance();
        // This runs on every part, so the stream wait timer is started again for each part rather
        // than once for the whole list.
        timer.startWaitFileListStremTimer(mNabi, this);

        FileAssistant fileAssistant = FileAssistant.getInstance();
        Error error = fileAssistant.processFileListPacket(packet);
        // After an error the finish check below still runs. Because sendGetFileListCallback has
        // already cleared the slot, a second delivery is a no-op.
        if (error != null) {
            timer.cancelWaitTimer();
            sendGetFileListCallback(error, null);
        }
        if (fileAssistant.isFinishDownloadFileList()) {
            timer.cancelWaitTimer();
            sendGetFileListCallback(null, fileAssistant.getFileList());
        }
    }

    /**
     * Fire-and-forget abort whose completion is ignored. It is called only when a download fails
     * its CRC check.
     */
    private void abortByGetFileError() {
        mNabi.abortOperation(new AbortOperationCallback() {
            @Override
            public void didAbortOperation(Error error, AsynchronousOperationType asynchronousOperationType) {
            }
        });
    }

    @Override
    public void sendGetFileCallback(Error error, int progress, InputStream fileStrem, long crc) {
        if (error != null) {
            TimerController.getInstance().cancelWaitTimer();
            String message = error.getMessage();
            // This assumes the error has a message. Every error built in this class takes one from
            // a toString call.
            if (message.equals(QuanotraError.ERROR_READ_FILE_CRC_FAILED.toString())) {
                abortByGetFileError();
            }
            if (mGetFileCallback != null) {
                GetFileCallback cb = mGetFileCallback;
                mGetFileCallback = null;
                cb.didGetFile(error, progress, fileStrem, crc); // error not null
            }
        } else  {
            if (mGetFileCallback != null) {
                mGetFileCallback.didGetFile(error, progress, fileStrem, crc);
            }
        }
    }

    @Override
    public void onResponseGetFile(ResponseBeginFileDownloadPacket responsePacket) {
        // The first-stream timer is started even when the reply failed. A failure is reported with
        // progress 0, a null stream and CRC 0, and that path cancels the timer.
        TimerController.getInstance().startWaitGetFileFirstStream(mNabi, this);
        if (responsePacket.isSuccess()) {
            FileAssistant.getInstance().setupDownloadFileStream(responsePacket);
        } else {
            ResponsePacket.ResponseCode responseCode = responsePacket.getResponseCode();
            Error error = new Error(responseCode.toString());
            sendGetFileCallback(error, 0, null, 0);
        }
    }

    @Override
    public void onReceiveFile(FileDownloadPartPacket packet) {
        // This runs for every part, so the wait applies to the gap between parts.
        TimerController.getInstance().startWaitGetFileStremTimer(mNabi, this);

        FileAssistant fileAssistant = FileAssistant.getInstance();
        Error error = fileAssistant.processDownloadFilePacket(packet);
        // This returns early so no progress is reported after a failed part. sendGetFileCallback
        // cancels the timer because the error is non-null.
        if (error != null) {
            sendGetFileCallback(error, 0, null, 0);
            return;
        }
        int progress = fileAssistant.getDownloadFileProgress();
        long crc = fileAssistant.getDownloadFileCrc();
        // On the last part the listener gets the full stream and CRC. If FileAssistant has no
        // stream, the result becomes ERROR_READ_FILE_FAILED with progress reset to 0.
        if (fileAssistant.isFinishDownloadFile()) {
            TimerController.getInstance().cancelWaitTimer();

            InputStream inputStream = fileAssistant.getDownloadFileStream();
            if (inputStream != null) {
                sendGetFileCallback(null, progress, inputStream, crc);
            } else {
                error = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
                sendGetFileCallback(error, 0, null, 0);
            }
        } else {
            // Intermediate parts report progress and the running CRC with a null stream, and they
            // leave the listener slot in place.
            sendGetFileCallback(null, progress, null, crc);
        }
    }

    @Override
    public void onReceiveFile(FileDownloadErrorPacket errorPacket) {
        FileAssistant fileAssistant = FileAssistant.getInstance();
        int progress = fileAssistant.getDownloadFileProgress();
        long crc = fileAssistant.getDownloadFileCrc();
        Error error = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
        sendGetFileCallback(error, progress, null, crc);
    }

    @Override
    public void filePushErrorCallback(FilePushErrorPacket errorPacket) {
        TimerController.getInstance().cancelWaitTimer();
        FileAssistant.getInstance().resetStatus();
        if (!mNabi.setResumeFile(errorPacket)) {
            FileAssistant.getInstance().resetStatus();
            if ( mSetFileCallback != null) {
                mSetFileCallback.didSetFile(errorPacket.getErrorMessage(), -100);
            }
        }
    }

    /**
     * Clears the slot before calling, so at most one final push result is delivered for each
     * registered listener.
     */
    private void setFileCallbackAndReset(Error error, int progress) {
        if (mSetFileCallback != null) {
            SetFileCallback cb = mSetFileCallback;
            mSetFileCallback = null;
            cb.didSetFile(error, progress);
        }
    }

    @Override
    public void sendSetFileCallback(Error error, int progress) {
        if (error != null) {
            TimerController.getInstance().cancelWaitTimer();

            String message = error.getMessage();
            if (message.equals(Packet.Type.FILE_PUSH_ERROR_PACKET.toString())
                    || message.equals(QuanotraError.ERROR_TIMEOUT.toString())) {
                FileAssistant.getInstance().resetStatus();
                setFileCallbackAndReset(error, progress);
            } else {
                AbortOperationCallback callback = new AbortOperationCallback() {
                    @Override
                    public void didAbortOperation(Error abortError, AsynchronousOperationType asynchronousOperationType) {
                        // The captured original error and progress are delivered; the abort's own
                        // error and type are ignored.
                        setFileCallbackAndReset(error, progress);
                    }
                };
                if (progress != -1) {
                    mNabi.abortOperation(callback);
                }
            }
        } else {
            // A progress of 100 or more marks the end of the push. It stops the timer and resets
            // FileAssistant, while the listener slot stays registered.
            if (progress >= 100) {
                TimerController.getInstance().cancelWaitTimer();
                FileAssistant.getInstance().resetStatus();
            }
            if ( mSetFileCallback != null) {
                mSetFileCallback.didSetFile(error, progress);
            }
        }
    }

    @Override
    public void onResponseSetFile(ResponseBeginFilePushPacket responsePacket) {
        TimerController.getInstance().cancelWaitTimer();
        if (responsePacket.isSuccess()) {
            mNabi.setupFileStream(responsePacket);
        } else {
            Error error = new Error(responsePacket.getResponseCode().toString());
            sendSetFileCallback(error, 0);
        }
    }

    @Override
    public void onResponseSetFile(ResponseSendBinaryDataPacket responsePacket) {
        TimerController.getInstance().cancelWaitTimer();
        if (responsePacket.isSuccess()) {
            sendSetFileCallback(null, 100);
        } else {
            Error error = new Error(responsePacket.getResponseCode().toString());
            sendSetFileCallback(error, 0);
        }

    }

    @Override
    public void onReceiveConnectionIntervalChnaged(ConnectionIntervalChangedPacket intervalPacket) {
        TimerController.getInstance().cancelWaitTimer();
        FileAssistant fileAssistant = FileAssistant.getInstance();
        long interval = intervalPacket.getInterval();
        if (interval > 0 && fileAssistant.isEndPushing() == false) {
            fileAssistant.setFilePushing(true);
            mNabi.sendNextFilePacket(0);
        }
    }

    @Override
    public void onResponseResumeDownloadFile(ResponseResumeFileDownloadPacket responsePacket) {
        if (responsePacket.isSuccess()) {
            int fileOp = responsePacket.getSubComm();
            if (fileOp == 0x01) { //Start
                boolean isSuccess = FileAssistant.getInstance().setupResumeDownloadFile(responsePacket);
                if (isSuccess) {
                    mNabi.resumeStartDownloadFile();
                } else {
                    Error error = new Error(responsePacket.getResponseCode().toString());
                    sendGetFileCallback(error, 0, null, 0);
                }
            }
        } else {
            Error error = new Error(responsePacket.getResponseCode().toString());
            sendGetFileCallback(error, 0, null, 0);
        }
    }

    @Override
    public void onResponseResumeSetFile(ResponseResumeFilePushPacket responsePacket) {
        if (responsePacket.isSuccess()) {
            int fileType = responsePacket.getFileType();
            if (fileType == FileType.EPO.getCode()) {
                mNabi.continueEPOFilePush(responsePacket);
            } else {
                mNabi.setupResumeFileStream(responsePacket);
            }
        } else {
            // "Not found" restarts the push as a new EPO push. "Already completed" is reported as
            // progress 100. Any other failure reports progress 0, which triggers an abort.
            if (responsePacket.isNotFound()) {
                mNabi.beginEPOFilePush();
            } else if (responsePacket.isFileCompleted()) {
                sendSetFileCallback(null, 100);
            } else {
                Error error = new Error(responsePacket.getResponseCode().toString());
                sendSetFileCallback(error, 0);
            }
        }
    }

    @Override
    public void onResponseQueryFile(ResponseQueryIncompleteFilePushPacket responsePacket) {
    }

    @Override
    public void onContinueSendBinaryData(int progress) {
        sendSetFileCallback(null, progress);
    }

    @Override
    public void onResponseDeleteFile(ResponseDeleteFilePacket responsePacket) {
        Error error = null;
        if (!responsePacket.isSuccess()) {
            error = new Error(responsePacket.getResponseCode().toString());
        }
        onResponseDeleteFile(error);
    }

    @Override
    public void onResponseDeleteFile(Error error) {
        TimerController.getInstance().cancelWaitTimer();
        FileAssistant fileAssistant = FileAssistant.getInstance();
        if ( mDeleteFileCallback != null && fileAssistant.isDeleting()) {
            fileAssistant.setFileDeleting(false);
            mDeleteFileCallback.didDeleteFile(error);
        }
    }

    @Override
    public void onReponseInstantaneous(ResponseInstanteousePacket responsePacket) {
        mNabi.cancelInstantaneousTimer();
        mInstantaneousAssistant = new InstantaneousAssistant(responsePacket);
    }

    @Override
    public void onReceiveNewFileGenerated(NewFileGeneratedPacket responsePacket) {
        if (responsePacket.getSequenceNumber() == 0) {
            mNewFileStream = new NewFileStream(responsePacket);
        } else {
            mNewFileStream.processPacket(responsePacket);
        }
        if (responsePacket.getFileListVersion() == -1) {
            mGenerateNewFileCallback.didGeneratedNewFile(null, mNewFileStream.getFileInfo());
        }
    }

    @Override
    public void onReceiveInstantaneousData(InstantaneousDataPacket responsePacket) {
        Error error = mInstantaneousAssistant.processPacket(responsePacket);
        if (mInstantaneousCallback != null) {
            mInstantaneousCallback.onInstantaneousData(error, mInstantaneousAssistant.getData());
        }
    }

    @Override
    public void onReceiveActivityDataChanged(ActivityDataChangedPacket packet) {
        Decoder decoder = packet.getDecoder();
        if (mActivityDataChangeCallback != null) {
            short dataType = decoder.uint8();
            long value = decoder.uint32();
            ActivityDataChangeCallback.Data data = new ActivityDataChangeCallback.Data(dataType, value);
            mActivityDataChangeCallback.onDataChanged(null, data);
        }
    }

    @Override
    public void onResponseGetGpsEphemerisTime(ResponseGpsEphemerisTimePacket packet) {
        if (mGetGpsEphemerisTimeCallback != null) {
            GpsEphemerisTime time = packet.getGpsEphemerisTime();
            Error error = (time == null) ? new Error(QuanotraError.ERROR_GET_GPS_EPHEMERIS_TIME.toString()) : null;

            mGetGpsEphemerisTimeCallback.didGetGpsEphemerisTime(error, time);
        }
    }

    @Override
    public void onResponseGetFirmwareVersion(ResponseFirmwareVersion packet) {
        if (mFirmwareVersionCallback != null) {
            mFirmwareVersionCallback.didGetFirmwareVersion(null, packet.getFirmwareInfo().getVersion());
        }
    }

    @Override
    public void onResponseAbortOperation(ResponseAbortOperation packet) {
        if (mAbortOperationCallback != null) {
            if (packet == null) {
                Error error = new Error(QuanotraError.ERROR_TIMEOUT.toString());
                mAbortOperationCallback.didAbortOperation(error, null);
            } else  {
                mAbortOperationCallback.didAbortOperation(null, packet.getAsynchronousOperationType());
            }
        }
        mNabi.cancelAbortTimer();
    }

    @Override
    public void onResponseSetNotification(ResponseSetNotificationPacket responsePacket) {
        if (!responsePacket.isSuccess()) {
            Error error = new Error(responsePacket.getResponseCode().toString());
            if (mNotificationCallback != null) {
                mNotificationCallback.didSetNotification(error);
            }
        }
    }

    @Override
    public void onReceiveNotificationAttribute(NotificationAttributesPacket attributePacket) {
        TimerController.getInstance().cancelWaitTimer();
        List<NotificationAttribute.Attribute> attributes = attributePacket.getAttributesList();
        mNabi.onRecieveNotificationAttributeList(attributes);
    }

    @Override
    public void onReceiveSetInfoError(Error error) {
        TimerController.getInstance().cancelWaitTimer();
        if (mSetInfoCallback != null) {
            mSetInfoCallback.didReceiveSetInfoFeedback(error);
            mSetInfoCallback = null;
        }
    }

    @Override
    public void onReceiveUUID(String key, String uuid) {
        if (mGetSerialNumberCallback != null) {
            mGetSerialNumberCallback.didReceiveUUID(key, uuid);
        }
    }

    @Override
    public void onFinishReOpenAdapter() {
        if (mReOpenAdapterCallback != null) {
            mReOpenAdapterCallback.onFinishOpen();
            mReOpenAdapterCallback = null;
        }
    }

    @Override
    public void onResponseMenuSettingList(ResponseMenuSettingList packet) {
        TimerController.getInstance().cancelWaitTimer();
        if (packet.isSuccess()) {
            Log.e(TAG, "onResponseMenuSettingList ok!!");
            if (mMenuSettingList == null) {
                mMenuSettingList = new MenuSettingList();
            }
            mMenuSettingList.resetRecieveCount();
        } else {
            Error error = new Error(packet.getResponseCode().toString());
            setGetMenuSettingListResult(error);
        }
    }

    @Override
    public void onRecieveMenuSettingList(MenuSettingListPacket packet) {
        if (mMenuSettingList != null) {
            if (mMenuSettingList.processPacket(packet)) {
                if ((mMenuSettingList.getRecieveCount() - 1) == mMenuSettingList.getRecieveTotalCount()) {
                    setGetMenuSettingListResult(null);
                    mMenuSettingList.resetRecieveCount();
                }
                return;
            }
        }
        setGetMenuSettingListResult(new Error(QuanotraError.ERROR_INVALID_DATA.toString()));
    }

    @Override
    public void setGetMenuSettingListResult(Error error) {
        MenuSettingList menuSettingList = null;
        if (error == null && mMenuSettingList != null) {
            menuSettingList = new MenuSettingList(mMenuSettingList);
        } else {
            mMenuSettingList = null;
        }
        if (mMenuSettingListCallback != null) {
            mMenuSettingListCallback.didGetMenuSettingList(error, menuSettingList);
        }
    }

    @Override
    public void onResponseVendorInfo(ResponseVendorInfo packet) {
        TimerController.getInstance().cancelWaitTimer();
        if (packet.isSuccess()) {
            Log.e(TAG, "onResponseVendorInfo ok!!");
            if (mVendorInfo == null) {
                mVendorInfo = new VendorInfo();
            }
            mVendorInfo.resetRecieveCount();
        } else {
            Log.e(TAG, "onResponseVendorInfo error = " + packet.getResponseCode().toString());
            Error error = new Error(packet.getResponseCode().toString());
            setGetVendorInfoResult(error);
        }
    }

    @Override
    public void onRecieveVendorInfo(VendorInfoPacket packet) {
        if (mVendorInfo != null) {
            if (mVendorInfo.processPacket(packet)) {
                if ((mVendorInfo.getRecieveCount() - 1) == mVendorInfo.getRecieveTotalCount()) {
                    setGetVendorInfoResult(null);
                    mVendorInfo.resetRecieveCount();
                    Log.e(TAG, "onRecieveVendorInfo(VendorInfoPacket) Last packet !");
                }
                return;
            } else {
                Log.e(TAG, "onRecieveVendorInfo(VendorInfoPacket) processPacket fail !");
            }
        }
        Log.e(TAG, "onRecieveVendorInfo(VendorInfoPacket) ERROR_INVALID_DATA!!");
        setGetVendorInfoResult(new Error(QuanotraError.ERROR_INVALID_DATA.toString()));
    }

    @Override
    public void setGetVendorInfoResult(Error error) {
        VendorInfo vendorInfo = null;
        if (error == null && mVendorInfo != null) {
            vendorInfo = new VendorInfo(mVendorInfo);
        } else {
            mVendorInfo = null;
        }
        if (mVendorInfoCallback != null) {
            mVendorInfoCallback.didGetVendorInfo(error, vendorInfo);
        }
    }

    @Override
    public void onResponseDeviceFWInfo(ResponseDeviceFWInfo packet) {
        TimerController.getInstance().cancelWaitTimer();
        if (packet.isSuccess()) {
            Log.e(TAG, "onResponseDeviceFWInfo ok!!");
            if (mDeviceFWInfo == null) {
                mDeviceFWInfo = new DeviceFWInfo();
            }
            mDeviceFWInfo.resetRecieveCount();
        } else {
            Error error = new Error(packet.getResponseCode().toString());
            setGetDeviceFWInfoResult(error);
        }
    }

    @Override
    public void onRecieveDeviceFWInfo(DeviceFWInfoPacket packet) {
        if (mDeviceFWInfo != null) {
            if (mDeviceFWInfo.processPacket(packet)) {
                if (mDeviceFWInfo.getRecieveCount() == 6) {
                    setGetDeviceFWInfoResult(null);
                    mDeviceFWInfo.resetRecieveCount();
                }
                return;
            }
        }
        setGetDeviceFWInfoResult(new Error(QuanotraError.ERROR_INVALID_DATA.toString()));
    }

    @Override
    public void setGetDeviceFWInfoResult(Error error) {
        DeviceFWInfo deviceFWInfo = null;
        if (error == null && mDeviceFWInfo != null) {
            deviceFWInfo = new DeviceFWInfo(mDeviceFWInfo);
        } else {
            mDeviceFWInfo = null;
        }
        if (mDeviceFWInfoCallback != null) {
            mDeviceFWInfoCallback.didGetDeviceFWInfo(error, deviceFWInfo);
        }
    }

    @Override
    public void onResponseWifiModeSwitch(ResponseWifiModeSwitch packet) {
        TimerController.getInstance().cancelWaitTimer();
        if (packet.isSuccess()) {
            Log.e(TAG, "onResponseWifiModeSwitch ok!!");
            mNabi.startNextWifiModeSwitchCommand();
        } else {
            Error error = new Error(packet.getResponseCode().toString());
            setSyncSwitchDataResult(error, "", "");
        }
    }

    @Override
    public void onResponseSyncSwitchData(ResponseSyncSwitchData packet) {
        if (null != mSyncSwitchDataCallback) {
            mSyncSwitchDataCallback.didSyncSwitchData(null);
        }
    }

    @Override
    public void onRecieveSyncSwitchData(SyncSwitchDataPacket packet) {
        mNabi.handleSwitchData(packet);
    }

    /**
     * Results go to the Wi-Fi mode switch listener, not to the sync switch data listener. The
     * method is public, so code outside this class can report key and value pairs through it.
     */
    public void setSyncSwitchDataResult(Error error, String key, String value) {
        if (mWifiModeSwitchCallback != null) {
            mWifiModeSwitchCallback.didWifiModeSwitch(error, key, value);
        }
    }

    @Override
    public void onRecieveSyncDVREmergencyEvent(SyncDVREmergencyEventPacket packet) {
        Log.e("TAG", "onRecieveSyncDVREmergencyEvent = " + packet.getEmergencyRecordStart());
        mNabi.getEmergencyRecordStart(packet.getEmergencyRecordStart());
    }

    /**
     * Unlike setFileCallbackAndReset, this keeps the listener slot and does not reset
     * FileAssistant or abort anything.
     */
    public void startUploadDVRFileFailed(Error error, int progress) {
        if (mSetFileCallback != null) {
            mSetFileCallback.didSetFile(error, progress);
        }
    }

    /**
     * The listener slot is kept, and no timer or FileAssistant state is touched.
     */
    public void startDownloadDVRFileFailed(Error error, int progress, InputStream inputStream, long crc) {
        if (mGetFileCallback != null) {
            mGetFileCallback.didGetFile(error, progress, inputStream, crc);
        }
    }

    @Override
    public void onResponseUploadDVRFile(ResponseValuePacket packet) {
        TimerController.getInstance().cancelWaitTimer();
        Log.e("TAG", "onResponseUploadDVRFile = " + packet.isSuccess());
        if (packet.isSuccess()) {
            mNabi.sendUploadDVRCommand(packet);
        } else {
            mNabi.resetUploadDVRStream();
            startUploadDVRFileFailed(new Error(QuanotraError.ERROR_INVALID_DATA.toString()), -1);
        }
    }

    @Override
    public void onRecieveFlowControlStatusPacket(FlowControlStatusPacket packet) {
        TimerController.getInstance().cancelWaitTimer();
        Log.e("TAG", "onRecieveFlowControlStatusPacket = " + packet.isContinue());
        mNabi.sendUploadDVRFileData(packet);
    }

    @Override
    public void onResponseDownloadDVRFile(ResponseValuePacket packet) {
        TimerController.getInstance().cancelWaitTimer();
        Log.e("TAG", "onResponseDownloadDVRFile = " + packet.isSuccess());
        if (packet.isSuccess()) {
            mNabi.sendDownloadDVRCommand(packet);
        } else {
            mNabi.resetDownloadDVRStream();
            startDownloadDVRFileFailed(new Error(QuanotraError.ERROR_INVALID_DATA.toString()), -1, null, 0);
        }
    }

    @Override
    public void onResponseValidateDownload(ResponseValuePacket packet) {
        TimerController.getInstance().cancelWaitTimer();
        Log.e("TAG", "onResponseValidateDownload");
        mNabi.sendDownloadDVRCommand(packet);
    }

    @Override
    public void onReceiveDataDownloadPacket(DataDownloadPacket packet) {
        Log.e("TAG", "onReceiveDataDownloadPacket = " + packet.getSequenceNumber());
        mNabi.recieveDownloadDVRFileData(packet);
    }

    @Override
    public void OnWriteCommand(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        LogUtils.i("OnWriteCommand = " + Arrays.toString(data));
        if (data.length >= 2) {
            byte code = data[0];
            if (code == Packet.OpCode.SEND_BINARY_DATA.getCode()) {
                LogUtils.i("OnWriteCommand : OpCode.SEND_BINARY_DATA");
                // short pause before sending the next packet
                try {
                    // wait needs this object's monitor, hence the synchronized block. It blocks
                    // the calling thread for up to 20 ms, and a notify on this object ends it
                    // early. An interrupt is swallowed, and the next packet is still sent.
                    synchronized (this) {
                        wait(20L);
                    }
                } catch (InterruptedException e) {
                }
                // The sequence byte is unsigned: 0x05 asks for packet 6, 0x80 for packet 129.
                int sequence = data[1] & 0xFF;
                mNabi.sendNextFilePacket(sequence + 1);
            } else if (code == Packet.OpCode.SET_ANDROID_NOTIFITCATION.getCode() && data[1] == SourceType.DATA.getCode()) {
                LogUtils.i("OnWriteCommand : OpCode.SET_ANDROID_NOTIFITCATION");
                try {
                    // This is the same 20 ms pause as in the binary-data branch, taken before the
                    // next attribute chunk is sent.
                    synchronized (this) {
                        wait(20L);
                    }
                } catch (InterruptedException e) {
                }
                mNabi.sendNextAtrributeData();
            } else if (code == Packet.OpCode.SYNC_WIFI_MODE_SWITCH_DATA.getCode()) {
                LogUtils.i("OnWriteCommand : OpCode.SYNC_WIFI_MODE_SWITCH_DATA");
                // A Wi-Fi mode switch data write is followed right away by the next sync step,
                // with no pause.
                mNabi.syncSwitchData();
            } else if (code == Packet.OpCode.START_FILE_UPLOAD.getCode()) {
                LogUtils.i("OnWriteCommand : OpCode.START_FILE_UPLOAD");
                // The DVR upload steps run in order: start upload, then file size, then checksum,
                // then data chunks. Each step is triggered by the write confirmation of the step
                // before it.
                mNabi.sendUploadDVRFileSize();
            } else if (code == Packet.OpCode.INITIAL_UPLOAD_TRANSFER.getCode()) {
                LogUtils.i("OnWriteCommand : OpCode.INITIAL_UPLOAD_TRANSFER");
                mNabi.sendUploadDVRFileCheckSum();
            } else if (code == Packet.OpCode.NABI_SEND_BINARY_DATA.getCode()) {
                LogUtils.i("OnWriteCommand : OpCode.NABI_SEND_BINARY_DATA");
                mNabi.sendUploadDVRFileData();
            }
        }
        // This runs after every write, including short values and opcodes that match no branch, so
        // the command queue always moves on.
        mNabi.nextCommand();
    }

    /**
     * The packet interval is capped at MIN_INTERVAL before sleeping: an interval of 35 gives a
     * sleep of 20, and 7 gives 7. An interrupt is logged and the method returns early.
     */
    private void waitForInterval() {
        long interval = mNabi.getPacketInterval();
        interval = (interval > MIN_INTERVAL) ? MIN_INTERVAL : interval;
        try {
            Thread.sleep(interval);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each setter replaces the previous listener, and passing null turns that result off.
     */
    public void setPeriodicMessageCallback(PeriodicMessageCallback callback) {
        mPeriodicMessageCallback = callback;
    }

    public void setSystemControlCommandCallback(SystemControlCommandCallback callback) {
        mSystemControlCommandCallback = callback;
    }

    public void setSetCommandCallback(SetCommandCallback callback) {
        mSetCommandCallback = callback;
    }

    @Override
    public void setGetFileListCallback(GetFileListCallback callback) {
        mGetFileListCallback = callback;
    }

    @Override
    public void setGetFileCallback(GetFileCallback callback) {
        mGetFileCallback = callback;
    }

    public void setSetFileCallback(SetFileCallback callback) {
        // Cleared after an error or timeout, but kept after successful progress reports, including
        // 100.
        mSetFileCallback = callback;
    }

    public void setDeleteFileCallback(DeleteFileCallback callback) {
        mDeleteFileCallback = callback;
    }

    public void setSetInfoCallback(QuanotraSetInfoCallback callback) {
        mSetInfoCallback = callback;
    }

    public void setGetSerialNumberCallback(QuanotraUUIDCallback callback) {
        mGetSerialNumberCallback = callback;
    }

    public void setInstantaneousCallback(InstantaneousCallback callback) {
        mInstantaneousCallback = callback;
    }

    public void setActivityDataChangeCallback(ActivityDataChangeCallback callback) {
        mActivityDataChangeCallback = callback;
    }

    public void setGetGpsEphemerisTimeCallback(GpsEphemerisTimeCallback callback) {
        mGetGpsEphemerisTimeCallback = callback;
    }

    public void setGetFirmwareVersionCallback(FirmwareVersionCallback callback) {
        mFirmwareVersionCallback = callback;
    }

    public void setNotificationCallback(NotificationCallback callback) { mNotificationCallback = callback; }

    public void setGenerateNewFileCallback(GenerateNewFileCallback callback) {
        mGenerateNewFileCallback = callback;
    }

    public void setAbortOperationCallback(AbortOperationCallback callback) {
        // Invoked by onResponseAbortOperation for both real replies and timeouts.
        mAbortOperationCallback = callback;
    }

    public void setReOpenAdapterCallback(ReOpenAdapterCallback callback) {
        // One-shot: onFinishReOpenAdapter clears it after calling it.
        mReOpenAdapterCallback = callback;
    }

    public void setDeviceFWInfoCallback(DeviceFWInfoCallback callback) {
        mDeviceFWInfoCallback = callback;
    }

    public void setMenuSettingListCallback(MenuSettingListCallback callback) {
        mMenuSettingListCallback = callback;
    }

    public void setVendorInfoCallback(VendorInfoCallback callback) {
        mVendorInfoCallback = callback;
    }

    public void setWiFiModeSwitchCallback(WifiModeSwitchCallback callback) {
        mWifiModeSwitchCallback = callback;
    }

    public void setSyncSwitchDataCallback(SyncSwitchDataCallback callback) {
        mSyncSwitchDataCallback = callback;
    }

    /**
     * Nulls every listener slot except mReOpenAdapterCallback. The accumulators, the file stream,
     * the instantaneous assistant and the NabiApi link are left as they are.
     */
    public void clearCallback() {
        mSetCommandCallback = null;
        mPeriodicMessageCallback = null;
        mSystemControlCommandCallback = null;
        mGetFileListCallback = null;
        mGetFileCallback = null;
        mSetFileCallback = null;
        mDeleteFileCallback = null;
        mSetInfoCallback = null;
        mGetSerialNumberCallback = null;
        mInstantaneousCallback = null;
        mActivityDataChangeCallback = null;
        mGetGpsEphemerisTimeCallback = null;
        mFirmwareVersionCallback = null;
        mAbortOperationCallback = null;
        mNotificationCallback = null;
        mGenerateNewFileCallback = null;
        mDeviceFWInfoCallback = null;
        mMenuSettingListCallback = null;
        mVendorInfoCallback = null;
        mWifiModeSwitchCallback = null;
        mSyncSwitchDataCallback = null;
    }
}
