/*
 * Shows the update screen for the active device stored in the local database, with rows for
 * firmware, safety-cam data and audio packages. onCreate decides from stored versions whether the
 * safety-cam and audio rows are visible, and wires a click handler to each row's button. onResume
 * recomputes the three mIsExistNew flags and their badge icons, and each click handler branches on
 * the flag left by the last onResume. When a newer package exists, a click starts
 * OTAProcessActivity at once if the zip is already stored locally; otherwise, when the network
 * checks pass, it first shows a confirmation dialog. When no update applies and the device lacks
 * OTA support or the server stored an error marker, a dialog collects an email address and sends
 * an encoded request through SettingAction.sendFirmwareEmail.
 */
package com.quanotra.mitube.ui.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quanotra.mitube.BaseActivity;
import com.quanotra.mitube.MLog;
import com.quanotra.mitube.R;
import com.quanotra.mitube.components.MTActionBar;
import com.quanotra.mitube.interfaces.MTEncoder;
import com.quanotra.mitube.interfaces.Utils;
import com.quanotra.mitube.interfaces.http.response.BasicResponse;
import com.quanotra.mitube.interfaces.network.NetworkUtils;
import com.quanotra.mitube.objects.DeviceInfo;
import com.quanotra.mitube.retrofit.ota.AudioInfoResponse;
import com.quanotra.mitube.retrofit.setting.SettingAction;
import com.quanotra.mitube.ui.OTA.OTAProcessActivity;
import com.quanotra.mitube.ui.OTA.OTAUtil;
import com.quanotra.mitube.ui.UiUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each decision reads the active device again from mSQLManager.deviceInfo instead of caching it,
 * so a click acts on the device active at that moment.
 */
public class UpdateActivity extends BaseActivity {
    /**
     * Row and divider views found in onCreate; their visibility is fixed there, and onResume uses
     * it to decide whether to refresh the safety-cam and audio badges.
     */
    private RelativeLayout mSafetyCamUpdate;
    private View mDividerSafetyCam;
    private RelativeLayout mAudioUpdate;
    private View mDividerAudio;
    /**
     * These three flags are written only in onResume and read by the button handlers. The speedcam
     * and audio flags are refreshed only while their row is visible, so a hidden row keeps false.
     */
    private boolean mIsExistNewFirmware = false;
    private boolean mIsExistNewSpeedcam = false;
    private boolean mIsExistNewAudio = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, which would otherwise return
        // null.
        setContentView(R.layout.fragment_update);

        //set title of actionbar
        resetActionbar();

        mSafetyCamUpdate = findViewById(R.id.rl_safetycam_update);
        mDividerSafetyCam = findViewById(R.id.divider_sf);

        mAudioUpdate = findViewById(R.id.rl_audio_update);
        mDividerAudio = findViewById(R.id.divider_audio);

        //check speedCamVersion
        DeviceInfo activeDevice = mSQLManager.deviceInfo.getActiveDeviceInfo();
        // The safety-cam row shows only for a non-null, non-empty speedCamVersion that is not the
        // literal Vxx_xxxx in any letter case, so "vxx_XXXX" also hides the row.
        if (activeDevice != null && activeDevice.speedCamVersion != null && !activeDevice.speedCamVersion.equals("") && !activeDevice.speedCamVersion.equalsIgnoreCase("Vxx_xxxx")) {
            mSafetyCamUpdate.setVisibility(View.VISIBLE);
            mDividerSafetyCam.setVisibility(View.VISIBLE);
        } else {
            mSafetyCamUpdate.setVisibility(View.GONE);
            mDividerSafetyCam.setVisibility(View.GONE);
        }

        // The audio row needs three things: OTA support on the device, the stored audio-support
        // flag, and a non-empty current audio version, all looked up by the device's Wi-Fi MAC.
        if (activeDevice != null){
            //check isSupportAudio & audioVersion
            boolean bIsSupportAudio = mSQLManager.deviceInfo.getDeviceIsSupportAudioByWifiMac(activeDevice.deviceWifiMacAddr);
            String currentAudioVersion = mSQLManager.deviceInfo.getDeviceCurrentAudioVersionByWifiMac(activeDevice.deviceWifiMacAddr);
            if (activeDevice.isSupportOTA && bIsSupportAudio && currentAudioVersion != null && !currentAudioVersion.equals("")) {
                mAudioUpdate.setVisibility(View.VISIBLE);
                mDividerAudio.setVisibility(View.VISIBLE);
            } else {
                mAudioUpdate.setVisibility(View.GONE);
                mDividerAudio.setVisibility(View.GONE);
            }
        }else {
            mAudioUpdate.setVisibility(View.GONE);
            mDividerAudio.setVisibility(View.GONE);
        }

        Button btn_audioUpdate = findViewById(R.id.btn_audio_update);
        setCompoundDrawablesRelativeWithIntrinsicBounds(btn_audioUpdate);
        // Audio button: with no newer audio, it picks between the email dialog and an info
        // message; with a newer one, it picks between a local start, a network toast and the
        // download dialog.
        btn_audioUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mIsExistNewAudio){
                    DeviceInfo activeDevice = mSQLManager.deviceInfo.getActiveDeviceInfo();
                    if (activeDevice != null) {
                        AudioInfoResponse audioInfo = mSQLManager.deviceInfo.getDeviceNewAudioVersionByWifiMac(activeDevice.deviceWifiMacAddr);
                        // && binds tighter than ||, so the email dialog opens when OTA is
                        // unsupported, or when a stored audio record has the error filename. With
                        // OTA supported and no stored record (audioInfo null), the up-to-date
                        // message shows instead.
                        if (!activeDevice.isSupportOTA || audioInfo != null && audioInfo.filename != null && audioInfo.filename.equals("audio_version_error")) {
                            popupSendEmailDialog();
                        } else {
                            String message = getString(R.string.me_firmware_uptodate);
                            showSpecialAlertDialog(message);
                        }
                    } else {
                        String message = getString(R.string.me_have_no_added_dashcam);
                        showSpecialAlertDialog(message);
                    }
                }else {

                    // The active device is fetched again at click time; if none is stored, only
                    // the no-dashcam message shows and the handler returns.
                    DeviceInfo activeDevice = mSQLManager.deviceInfo.getActiveDeviceInfo();
                    if (activeDevice == null) {
                        String message = getString(R.string.me_have_no_added_dashcam);
                        showSpecialAlertDialog(message);
                        return;
                    }

                    // check local file is download?
                    AudioInfoResponse audioInfo = mSQLManager.deviceInfo.getDeviceNewAudioVersionByWifiMac(activeDevice.deviceWifiMacAddr);
                    boolean isDownloadedAudioVoiceFile = false;
                    // An empty filename or the error marker leaves isDownloadedAudioVoiceFile
                    // false, so the handler falls through to the network checks.
                    if (audioInfo != null && audioInfo.filename != null && !(audioInfo.filename.equals("")) && !audioInfo.filename.equals("audio_version_error")) {
                        String strFilename = audioInfo.filename;
                        // The local lookup always uses a .zip name: "A1" becomes "A1.zip", while
                        // "A1.zip" stays as is. Because contains is used, a name with ".zip"
                        // anywhere is left unchanged.
                        if (strFilename.contains(".zip") == false) {
                            strFilename = strFilename + ".zip";
                        }
                        isDownloadedAudioVoiceFile = OTAUtil.isExistNewAudioInLocal(getCurrentActivity(), activeDevice.deviceWifiMacAddr, strFilename);
                    }

                    // The local copy is checked first, so an already downloaded package can be
                    // installed with no network. The two connectivity checks below come only after
                    // it.
                    if (isDownloadedAudioVoiceFile) {
                        startAudioDownloadProcessActivity(activeDevice.deviceWifiMacAddr);
                    } else if (!NetworkUtils.isConnected(getCurrentActivity())) {
                        UiUtils.showToastNetworkIsUnavailable(getCurrentActivity());
                    } else if (Utils.isConnectedToMivueDevice(getCurrentActivity())) {
                        UiUtils.showToastNetworkIsUnavailable(getCurrentActivity());
                    } else {

                        // A null record or the error filename opens the email dialog; otherwise
                        // the stored filename becomes the version text in the download dialog.
                        if (audioInfo == null || audioInfo.filename != null && audioInfo.filename.equals("audio_version_error")) {
                            popupSendEmailDialog();
                        } else {
                            showAudioDownloadDialog(activeDevice.modelName,audioInfo.filename, activeDevice.deviceWifiMacAddr);
                        }
                    }
                }
            }
        });

        Button btn_speedCamUpdate = findViewById(R.id.btn_safetycam_update);
        setCompoundDrawablesRelativeWithIntrinsicBounds(btn_speedCamUpdate);
        // Safety-cam button: the same three-step flow as the audio button, keyed on the stored new
        // speedcam version name instead of an audio record.
        btn_speedCamUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mIsExistNewSpeedcam){
                    DeviceInfo activeDevice = mSQLManager.deviceInfo.getActiveDeviceInfo();
                    if(activeDevice != null){
                        String speedcamVersion = mSQLManager.deviceInfo.getDeviceNewSpeedcamVersionByWifiMac(activeDevice.deviceWifiMacAddr);
                        // The email dialog needs no newer firmware AND (OTA unsupported OR the
                        // error marker). While newer firmware exists, this branch always shows the
                        // up-to-date message, because checkSpeedcamExistNew holds back speedcam
                        // offers until the firmware is current.
                        if (!mIsExistNewFirmware && (!activeDevice.isSupportOTA || speedcamVersion != null && speedcamVersion.equals("speedcam_version_error"))) {
                            //not support OTA, or speedcam version error
                            popupSendEmailDialog();
                        } else {
                            String message = getString(R.string.me_firmware_uptodate);
                            showSpecialAlertDialog(message);
                        }
                    }else {
                        String message = getString(R.string.me_have_no_added_dashcam);
                        showSpecialAlertDialog(message);
                    }
                }else {
                    DeviceInfo activeDevice = mSQLManager.deviceInfo.getActiveDeviceInfo();


                    // check local file is download?
                    String speedcamVersion = mSQLManager.deviceInfo.getDeviceNewSpeedcamVersionByWifiMac(activeDevice.deviceWifiMacAddr);
                    String speedcamReleaseNote = mSQLManager.deviceInfo.getDeviceNewSpeedcamReleaseNoteByWifiMac(activeDevice.deviceWifiMacAddr);
                    boolean isDownloadedSpeedcamFile = false;
                    // An empty version or the error marker skips the local lookup, leaving
                    // isDownloadedSpeedcamFile false.
                    if (speedcamVersion != null && !speedcamVersion.equals("") && !speedcamVersion.equals("speedcam_version_error")) {
                        String strFilename = speedcamVersion;
                        if (strFilename.contains(".zip") == false) {
                            strFilename = strFilename + ".zip";
                        }
                        isDownloadedSpeedcamFile = OTAUtil.isExistNewSpeedcamInLocal(getCurrentActivity(), activeDevice.deviceWifiMacAddr, strFilename);
                    }

                    if (isDownloadedSpeedcamFile) {
                        startSpeedcamDownloadProcessActivity(activeDevice.deviceWifiMacAddr);
                    } else if (!NetworkUtils.isConnected(getCurrentActivity())) {
                        UiUtils.showToastNetworkIsUnavailable(getCurrentActivity());
                    } else if (Utils.isConnectedToMivueDevice(getCurrentActivity())) {
                        UiUtils.showToastNetworkIsUnavailable(getCurrentActivity());
                    } else {
                        // Only the error marker opens the email dialog here; any other value, null
                        // included, goes to the download dialog.
                        if (speedcamVersion != null && speedcamVersion.equals("speedcam_version_error")) {
                            popupSendEmailDialog();
                        } else {
                            showSpeedcamDownloadDialog(activeDevice.modelName,speedcamVersion, speedcamReleaseNote, activeDevice.deviceWifiMacAddr);
                        }
                    }
                }
            }
        });


        Button btn_firmwareUpdate = findViewById(R.id.btn_firmware_update);
        setCompoundDrawablesRelativeWithIntrinsicBounds(btn_firmwareUpdate);
        // Firmware button: unlike the other two buttons, it checks for an active device first,
        // then branches on mIsExistNewFirmware.
        btn_firmwareUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DeviceInfo activeDevice = mSQLManager.deviceInfo.getActiveDeviceInfo();
                if(activeDevice != null){
                    if (mIsExistNewFirmware){
                        // check local file is download?
                        String firmwareVersion = mSQLManager.deviceInfo.getDeviceNewFirmwareVersionByWifiMac(activeDevice.deviceWifiMacAddr);
                        boolean isDownloadedFirmwareFile = false;
                        // The local lookup uses the new firmware version name with ".zip" added if
                        // it is missing, following the same rule as the other two buttons.
                        if(firmwareVersion != null && !firmwareVersion.equals("")) {
                            String strFilename = firmwareVersion;
                            if (strFilename.contains(".zip") == false) {
                                strFilename = strFilename + ".zip";
                            }
                            isDownloadedFirmwareFile = OTAUtil.isExistNewFirmwareInLocal(getCurrentActivity(), activeDevice.deviceWifiMacAddr, strFilename);
                        }
                        if (isDownloadedFirmwareFile) {
                            startFirmwareDownloadProcessActivity(activeDevice.deviceWifiMacAddr);
                        } else if (!NetworkUtils.isConnected(getCurrentActivity())) {
                            UiUtils.showToastNetworkIsUnavailable(getCurrentActivity());
                        } else if (Utils.isConnectedToMivueDevice(getCurrentActivity())) {
                            UiUtils.showToastNetworkIsUnavailable(getCurrentActivity());
                        } else {

                            // The release note and size are read only on the path that shows the
                            // download dialog.
                            String firmwareReleaseNote = mSQLManager.deviceInfo.getDeviceNewReleaseNoteByWifiMac(activeDevice.deviceWifiMacAddr);
                            String firmwareSize = mSQLManager.deviceInfo.getDeviceNewFirmwareSizeByWifiMac(activeDevice.deviceWifiMacAddr);

                            showFwDownloadDialog(activeDevice.modelName,firmwareVersion, firmwareSize, firmwareReleaseNote, activeDevice.deviceWifiMacAddr);
                        }
                    }else {
                        // With no newer firmware, OTA-unsupported devices get the email dialog and
                        // all others get the up-to-date message.
                        if (!activeDevice.isSupportOTA) {
                            //not support OTA
                            popupSendEmailDialog();
                        } else {
                            String message = getString(R.string.me_firmware_uptodate);
                            showSpecialAlertDialog(message);
                        }
                    }
                }else {
                    String message = getString(R.string.me_have_no_added_dashcam);
                    showSpecialAlertDialog(message);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        //check Firmware New
        Context context = getApplicationContext();
        ImageView imFwNew = (ImageView) findViewById(R.id.firmwareNew);
        // The firmware flag is recomputed whatever the rows' visibility. INVISIBLE rather than
        // GONE keeps the badge's space in the layout.
        mIsExistNewFirmware = checkActiveFirmwareVersionExistNew();
        if(mIsExistNewFirmware) {
            imFwNew.setVisibility(View.VISIBLE);
        } else {
            imFwNew.setVisibility(View.INVISIBLE);
        }


        // This relies on the visibility set in onCreate; a hidden row keeps its flag and badge
        // unchanged.
        if(mSafetyCamUpdate.getVisibility()==View.VISIBLE) {
            //check SpeedCam
            ImageView imSpeedcamNew = (ImageView) findViewById(R.id.safetycamNew);
            mIsExistNewSpeedcam = checkSpeedcamExistNew();
            if (mIsExistNewSpeedcam) {
                imSpeedcamNew.setVisibility(View.VISIBLE);
            } else {
                imSpeedcamNew.setVisibility(View.INVISIBLE);
            }
        }

        if(mAudioUpdate.getVisibility()==View.VISIBLE){
            //check audio
            ImageView ivAudioNew = (ImageView) findViewById(R.id.audioNew);
            // The audio check calls OTAUtil.checkAudioExistNew with the application context,
            // unlike the firmware and speedcam checks, which compare versions in this class.
            mIsExistNewAudio = OTAUtil.checkAudioExistNew(context);
            if(mIsExistNewAudio) {
                ivAudioNew.setVisibility(View.VISIBLE);
            } else {
                ivAudioNew.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Puts a left-arrow icon and the update title in the custom action bar; tapping the arrow
     * finishes this activity.
     */
    private void resetActionbar() {
        MTActionBar actionBar = (MTActionBar) findViewById(R.id.actionBar);
        actionBar.setTitle(R.drawable.ic_arrow_left, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, R.string.string_update);
    }

    /**
     * The relative variant takes start, top, end and bottom drawables, so the arrow sits at the
     * end side and moves to the left in right-to-left layouts.
     */
    private void setCompoundDrawablesRelativeWithIntrinsicBounds(Button button) {
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null,
                getResources().getDrawable(R.drawable.ic_auto_arrow_n), null);
    }

    /**
     * Returns true only for an OTA-capable active device whose stored server firmware is non-empty
     * and maps to a larger number. For example, 120 current and 121 server gives true, while equal
     * numbers give false.
     */
    private boolean checkActiveFirmwareVersionExistNew() {
        DeviceInfo activeDevice = mSQLManager.deviceInfo.getActiveDeviceInfo();
        if (activeDevice != null && activeDevice.isSupportOTA) {
            String currentFW = activeDevice.firmwareVersion;
            String serverFW = mSQLManager.deviceInfo.getDeviceNewFirmwareVersionByWifiMac(activeDevice.deviceWifiMacAddr);

            if(serverFW != null && !serverFW.equals("")) {
                int currentFW_int = OTAUtil.getFwVersionNumber(currentFW);
                int serverFW_int = OTAUtil.getFwVersionNumber(serverFW);
                // Logs both parsed numbers so a wrong comparison can be traced.
                MLog.i("nabi", "aboutFragment--checkActiveFirmwareVersionExistNew---currentFw, serverFW: " + currentFW_int + ", " + serverFW_int);
                if (serverFW_int > currentFW_int) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans every stored device and returns true at the first one whose server firmware number is
     * larger than its current one. A null list or no match returns false, and OTA support is not
     * checked here.
     */
    private boolean checkFirmwareVersionExistNew() {
        MLog.i("nabi", "aboutFragment--checkFirmwareVersionExistNew");
        List<DeviceInfo> deviceInfoList = mSQLManager.deviceInfo.getAllDeviceInfo();
        if (deviceInfoList == null) {
            return false;
        }

        for (int i = 0; i < deviceInfoList.size(); i++) {
            DeviceInfo deviceInfo = deviceInfoList.get(i);
            String currentFW = deviceInfo.firmwareVersion;
            String serverFW = mSQLManager.deviceInfo.getDeviceNewFirmwareVersionByWifiMac(deviceInfo.deviceWifiMacAddr);

            if(serverFW != null && !serverFW.equals("")){
                int currentFW_int = OTAUtil.getFwVersionNumber(currentFW);
                int serverFW_int = OTAUtil.getFwVersionNumber(serverFW);

                MLog.i("nabi", "aboutFragment--checkFirmwareVersionExistNew---currentFw, serverFW: "+currentFW_int+", "+serverFW_int);
                if (serverFW_int > currentFW_int) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * These three wrappers differ only in the status string: voice_download, sc_download or
     * download.
     */
    private void startAudioDownloadProcessActivity(String wifiMac) {
        startDownloadProcessActivity(wifiMac, "voice_download");
    }

    private void startSpeedcamDownloadProcessActivity(String wifiMac){
        startDownloadProcessActivity(wifiMac, "sc_download");
    }

    private void startFirmwareDownloadProcessActivity(String wifiMac) {
        startDownloadProcessActivity(wifiMac, "download");
    }

    /**
     * Passes the device MAC under "currentDeviceMac" and the mode under "status" to
     * OTAProcessActivity.
     */
    private void startDownloadProcessActivity(String wifiMac, String status) {
        Intent intent = new Intent(UpdateActivity.this, OTAProcessActivity.class);
        intent.putExtra("currentDeviceMac", wifiMac);
        intent.putExtra("status", status);
        startActivity(intent);
    }

    /**
     * Builds {"email": ..., "ts": seconds}, passes its text to MTEncoder.encrypt, then
     * Base64-encodes the UTF-8 bytes. A failed put only prints the stack trace and continues; a
     * failure while encrypting or encoding returns "".
     */
    private String makeEmailRequestString(String email) {
        JSONObject requestJson = new JSONObject();
        // Milliseconds are divided by 1000 to get seconds: 1700000000123 ms becomes 1700000000.
        long unixTime = System.currentTimeMillis()/1000L;

        try {
            requestJson.put("email", email);
            requestJson.put("ts", unixTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String encryptedJsonString = MTEncoder.encrypt(requestJson.toString());
            // Base64.DEFAULT adds line breaks to the output, so the returned string can contain
            // newline characters.
            byte encodedBytes[] = Base64.encode(encryptedJsonString.getBytes("UTF-8"), Base64.DEFAULT);
            return new String(encodedBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Shows a dialog that cannot be dismissed from outside, with the model name and new version
     * rendered from HTML. The positive button starts the voice_download process for the given MAC.
     */
    private void showAudioDownloadDialog(String modelName, String newMessageVersion, String newMessageMac) {
        String title = getString(R.string.ota_dialog_audio_update);
        String txtButtonNegative = getString(R.string.dialog_notification_negative_btn).toUpperCase();
        String message =  "<font size='16' color='#000000'>";
        message = message + modelName;
        message = message + " ";
        message = message + newMessageVersion;
        message = message + "<br />";
        message = message + "</font>";
        MLog.i("nabi", "showAudioDownloadDialog--"+message);
        String txtButtonPositive = getString(R.string.string_forward_copy).toUpperCase();

        // The final local is captured by the positive-button listener below.
        final String modelMac = newMessageMac;

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme_RTL)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(Html.fromHtml(message))
                .setNegativeButton(txtButtonNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(txtButtonPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAudioDownloadProcessActivity(modelMac);
                        dialog.dismiss();
                    }
                });

        // Showing a dialog on a finishing or destroyed activity can fail with a bad window token,
        // so the dialog is skipped then.
        if (!this.isFinishing() && !this.isDestroyed()) {
            dialog.create().show();
        }
    }

    /**
     * Like the audio dialog, but it adds the release note in a smaller grey font below the version
     * and starts sc_download on confirm.
     */
    private void showSpeedcamDownloadDialog(String modelName, String newMessageVersion, String newMessageReleaseNote, String newMessageMac) {
        String title = getString(R.string.string_safetycam_update);
        String txtButtonNegative = getString(R.string.dialog_notification_negative_btn).toUpperCase();

        String message =  "<font size='16' color='#000000'>";
        message = message + modelName;
        message = message + " ";
        message = message + newMessageVersion;
        message = message + "<br />";
        message = message + "</font>";

        String releaseNote = newMessageReleaseNote;
        // Html.fromHtml folds plain newlines into spaces, so each line break is turned into a <br
        // /> tag to keep the note's lines.
        releaseNote = releaseNote.replace("\n","<br />");

        message = message + "<br />";
        message = message + "<font size='12' color='#666666'>";
        message = message + releaseNote;
        message = message + "</font>";

        MLog.i("nabi", "showSpeedcamDownloadDialog--"+message);
        String txtButtonPositive = getString(R.string.string_forward_copy).toUpperCase();

        final String modelMac = newMessageMac;

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme_RTL)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(Html.fromHtml(message))
                .setNegativeButton(txtButtonNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(txtButtonPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSpeedcamDownloadProcessActivity(modelMac);
                        dialog.dismiss();
                    }
                });

        if (!this.isFinishing() && !this.isDestroyed()) {
            dialog.create().show();
        }
    }

    /**
     * Firmware confirmation dialog: shows the model name, a shortened version, an optional size
     * and the release note, and starts the download process on confirm.
     */
    private void showFwDownloadDialog(String modelName, String newMessageVersion, String newMessageSize, String newMessageReleaseNote, String newMessageMac) {
        String title = getString(R.string.ota_dialog_firmware_update);
        String txtButtonNegative = getString(R.string.dialog_notification_negative_btn).toUpperCase();

        // The escaped dot splits on a literal period, and only the text before the first dot is
        // shown. For example, "V100.zip" displays as "V100".
        String[] versionParts = newMessageVersion.split("\\.");

        String version = versionParts[0];
        // The size is added in parentheses only when present: "V100" with "25MB" becomes "V100
        // (25MB)".
        if(newMessageSize != null && newMessageSize.length() > 0) {
            version = version + " ("+newMessageSize+")";
        }

        String message =  "<font size='16' color='#000000'>";
        message = message + modelName;
        message = message + " ";
        message = message + version;
        message = message + "<br />";
        message = message + "</font>";

        String releaseNote = newMessageReleaseNote;
        releaseNote = releaseNote.replace("\n","<br />");

        message = message + "<br />";
        message = message + "<font size='12' color='#666666'>";
        message = message + releaseNote;
        message = message + "</font>";

        MLog.i("nabi", "showFwDownloadDialog--"+message);
        String txtButtonPositive = getString(R.string.string_forward_copy).toUpperCase();

        final String modelMac = newMessageMac;

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme_RTL)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(Html.fromHtml(message))
                .setNegativeButton(txtButtonNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(txtButtonPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startFirmwareDownloadProcessActivity(modelMac);
                        dialog.dismiss();
                    }
                });

        if (!this.isFinishing() && !this.isDestroyed()) {
            dialog.create().show();
        }
    }

    /**
     * A plain message dialog with a single OK button, used for the up-to-date and no-dashcam
     * messages.
     */
    public void showSpecialAlertDialog(String message) {
        String positiveText = getString(R.string.ok);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme_RTL)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        if (!this.isFinishing() && !this.isDestroyed()) {
            dialog.create().show();
        }
    }

    /**
     * Email dialog shown when no update can be offered. show() runs before the window's
     * setContentView so that the custom layout replaces the content the AlertDialog installs while
     * showing.
     */
    public void popupSendEmailDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme_RTL).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_firmware_update_manual);
        // Clearing these flags lets the EditText take focus and receive the soft keyboard, and
        // SOFT_INPUT_STATE_VISIBLE opens the keyboard right away.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The transparent window background lets the custom layout's own background and shape
        // show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button positiveButton = (Button) window.findViewById(R.id.dialogPositiveButton);
        Button negativeButton = (Button) window.findViewById(R.id.dialogNegativeButton);
        final EditText et_email = (EditText) window.findViewById(R.id.tv_email);
        // The negative button and its separator are made visible here.
        negativeButton.setVisibility(View.VISIBLE);
        window.findViewById(R.id.separator_NegativeButton).setVisibility(View.VISIBLE);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MLog.i("nabi", "negativeButton click~");
                dialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MLog.i("nabi", "send click~");

                // The text is read when the button is tapped and sent as entered.
                String email = et_email.getText().toString();

                String requestString = makeEmailRequestString(email);

                // The send runs asynchronously, and the dialog is dismissed right after the call
                // without waiting. The result appears only as a toast built from
                // getCurrentActivity's strings.
                SettingAction.sendFirmwareEmail(requestString, new Observer<BasicResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BasicResponse basicResponse) {
                        MLog.i("nabi", "sendFirmwareEmail---"+basicResponse.error +"--"+basicResponse.message);
                        // The toast joins the send string and the succeeded string with a space;
                        // the fields of the response are only logged.
                        Toast.makeText(UpdateActivity.this.getCurrentActivity(),
                                UpdateActivity.this.getCurrentActivity().getString(R.string.string_send)+" "+UpdateActivity.this.getCurrentActivity().getString(R.string.message_command_succeed), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(UpdateActivity.this.getCurrentActivity(),
                                UpdateActivity.this.getCurrentActivity().getString(R.string.string_send)+" "+UpdateActivity.this.getCurrentActivity().getString(R.string.message_command_failed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                dialog.dismiss();
            }
        });
    }

    /**
     * Same dialog and send flow as popupSendEmailDialog, but the AlertDialog is built on the
     * caller's context instead of this activity.
     */
    public void popupSendEmailCustomDialog(final Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme_RTL).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_firmware_update_manual);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button positiveButton = (Button) window.findViewById(R.id.dialogPositiveButton);
        Button negativeButton = (Button) window.findViewById(R.id.dialogNegativeButton);
        final EditText et_email = (EditText) window.findViewById(R.id.tv_email);
        negativeButton.setVisibility(View.VISIBLE);
        window.findViewById(R.id.separator_NegativeButton).setVisibility(View.VISIBLE);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MLog.i("nabi", "negativeButton click~");
                dialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MLog.i("nabi", "send click~");

                String email = et_email.getText().toString();

                String requestString = makeEmailRequestString(email);

                SettingAction.sendFirmwareEmail(requestString, new Observer<BasicResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BasicResponse response) {
                        MLog.i("nabi", "sendFirmwareEmail---" + response.error + "--" + response.message);
                        Toast.makeText(UpdateActivity.this.getCurrentActivity(),
                                UpdateActivity.this.getCurrentActivity().getString(R.string.string_send) + " " + UpdateActivity.this.getCurrentActivity().getString(R.string.message_command_succeed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(UpdateActivity.this.getCurrentActivity(),
                                UpdateActivity.this.getCurrentActivity().getString(R.string.string_send) + " " + UpdateActivity.this.getCurrentActivity().getString(R.string.message_command_failed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts the sc_download process with the application context instead of the activity, using
     * the same extras as startDownloadProcessActivity.
     */
    private void startDownloadSpeedcam(String wifiMac) {
        Intent intent = new Intent(getApplicationContext(), OTAProcessActivity.class);
        intent.putExtra("currentDeviceMac", wifiMac);
        intent.putExtra("status", "sc_download");
        startActivity(intent);
    }

    /**
     * Returns true only when the active device supports OTA and has a non-empty speedcam version,
     * and the stored server speedcam version is non-empty and not the error marker. The device
     * firmware must also not be behind the server firmware and must parse to a non-zero number,
     * and the server speedcam number must be larger.
     */
    private boolean checkSpeedcamExistNew() {
        DeviceInfo activeDevice = mSQLManager.deviceInfo.getActiveDeviceInfo();
        if (activeDevice != null && activeDevice.isSupportOTA) {
            String currentSF = activeDevice.speedCamVersion;
            String serverSF = mSQLManager.deviceInfo.getDeviceNewSpeedcamVersionByWifiMac(activeDevice.deviceWifiMacAddr);

            // make sure there is no newer firmware before offering a speedcam update
            String deviceFw = activeDevice.firmwareVersion;
            String serverFW = mSQLManager.deviceInfo
                    .getDeviceNewFirmwareVersionByWifiMac(activeDevice.deviceWifiMacAddr);
            // With no or empty server firmware, FW_int stays 0, so the firmware comparison below
            // passes for any non-negative device number.
            int FW_int = 0;
            if (serverFW != null && !serverFW.equals("")) {
                FW_int = OTAUtil.getFwVersionNumber(serverFW);
            }

            if(serverSF != null && !serverSF.equals("") && !serverSF.equals("speedcam_version_error")
                    && activeDevice.speedCamVersion != null && !activeDevice.speedCamVersion.equals("")) {
                // A device whose firmware number is below the server's gets no speedcam offer. For
                // example, device 199 against server 200 returns false, so the firmware update is
                // offered first.
                if (serverFW == null || OTAUtil.getFwVersionNumber(deviceFw) >= FW_int) {
                    // A device firmware number of 0 blocks the speedcam offer even when the
                    // firmware comparison passes.
                    if (OTAUtil.getFwVersionNumber(deviceFw) != 0) {

                        int currentSF_int = OTAUtil.getSpeedcamVersionNumber(currentSF);
                        int serverSF_int = OTAUtil.getSpeedcamVersionNumber(serverSF);
                        MLog.i("nabi", "updateFragment--checkSpeedcamExistNew---currentFw, serverFW: " + currentSF_int + ", " + serverSF_int + ", " + currentSF + ", " + serverSF);

                        // Equal speedcam numbers return false; only a strictly larger server
                        // number counts as new.
                        if (serverSF_int > currentSF_int) {
                            return true;
                        }

                    }

                }

            }
        }
        return false;
    }
}
