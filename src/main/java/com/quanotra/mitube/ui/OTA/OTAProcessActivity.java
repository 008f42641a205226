/*
 * Takes one update to the dashcam in two stages. onCreate picks the local folder and file name
 * from the kind extra and the newest version stored for this MAC, registers for progress and
 * disconnect broadcasts, and then uploads at once if the file is already on disk, or downloads it
 * first. The download observer moves the progress bar and, on completion, uploads only if the file
 * now exists. The upload stage hands the file to DvrManager, unzipping firmware first; later
 * broadcasts move the bar and set the final text.
 */
package com.quanotra.mitube.ui.OTA;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quanotra.mitube.BaseActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.dvr.DvrManager;
import com.quanotra.mitube.objects.DeviceInfo;
import com.quanotra.mitube.retrofit.ota.AudioInfoResponse;
import com.quanotra.mitube.retrofit.ota.OtaAction;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Puts an update on the dashcam: downloads it from the OTA server into the app's folder unless it
 * is there already, then has DvrManager send it to the dashcam, and shows the progress of both and
 * how it ended. Extras: "currentDeviceMac" (the dashcam's Wi-Fi MAC) and "status": "download"
 * (firmware), "sc_download" (speed-cam data) or "voice_download" (voice file).
 */
public class OTAProcessActivity extends BaseActivity {
    private TextView mStatus;
    private ProgressBar mProgress;
    private String mMac;
    /**
     * Holds the status extra. Any value other than sc_download or voice_download is treated as
     * firmware in every branch.
     */
    private String mKind;
    private String mFolder;
    private String mFileName;
    /**
     * Set in onSubscribe so that onDestroy can cancel a download that is still running.
     */
    private Disposable mDownload;

    /**
     * A disconnect only changes the text and returns, so it never moves the bar. Otherwise the bar
     * takes the progress extra, which defaults to 0, and the text changes only for the statuses
     * success and failed.
     */
    private final BroadcastReceiver mUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DvrManager.ACTION_DVR_DISCONNECT.equals(intent.getAction())) {
                mStatus.setText(R.string.ota_dashcam_not_connected);
                return;
            }
            String status = intent.getStringExtra("uploadStatus");
            mProgress.setProgress(intent.getIntExtra("progress", 0));
            if ("success".equals(status)) {
                mStatus.setText(R.string.ota_update_success);
            } else if ("failed".equals(status)) {
                mStatus.setText(R.string.ota_upload_failed);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_process);
        mStatus = findViewById(R.id.ota_process_status);
        mProgress = findViewById(R.id.ota_process_progress);
        mMac = getIntent().getStringExtra("currentDeviceMac");
        mKind = getIntent().getStringExtra("status");

        // version becomes the file name below: a value that already contains .zip is kept,
        // otherwise .zip is appended, so abc becomes abc.zip and a null version gives null.zip.
        String version;
        if ("sc_download".equals(mKind)) {
            mFolder = OTAUtil.SPEEDCAM_FOLDER;
            version = mSQLManager.deviceInfo.getDeviceNewSpeedcamVersionByWifiMac(mMac);
        } else if ("voice_download".equals(mKind)) {
            mFolder = OTAUtil.VOICE_FOLDER;
            AudioInfoResponse audioInfo = mSQLManager.deviceInfo.getDeviceNewAudioVersionByWifiMac(mMac);
            // For voice the stored record supplies the file name itself; with no record the
            // version stays null.
            version = audioInfo == null ? null : audioInfo.filename;
        } else {
            mFolder = OTAUtil.FIRMWARE_FOLDER;
            version = mSQLManager.deviceInfo.getDeviceNewFirmwareVersionByWifiMac(mMac);
        }
        // Named as UpdateActivity looks for it.
        mFileName = version != null && version.contains(".zip") ? version : version + ".zip";

        // Upload progress arrives as a local broadcast with this action, and the disconnect action
        // is added so the same receiver gets both.
        IntentFilter filter = new IntentFilter("ACTION_UPDATE_FW_PROGRESS_STATE");
        filter.addAction(DvrManager.ACTION_DVR_DISCONNECT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mUploadReceiver, filter);

        // A file left by an earlier run skips the download. isFile is false for a missing path and
        // for a directory.
        if (getDownloadedFile().isFile()) {
            upload();
        } else {
            download();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUploadReceiver);
        if (mDownload != null) {
            mDownload.dispose();
        }
        super.onDestroy();
    }

    /**
     * Both stages check this path, so the download has to write under the same folder and name for
     * those checks to pass.
     */
    private File getDownloadedFile() {
        return new File(OTAUtil.getDownloadFolder(this, mFolder, mMac), mFileName);
    }

    private void download() {
        mStatus.setText(R.string.ota_downloading);
        DeviceInfo device = mSQLManager.deviceInfo.getDeviceInfoByWifiMac(mMac);
        // The project and, for firmware, the SKU are taken from the dashcam's current firmware
        // version. A device record must exist for this MAC.
        String project = OTAUtil.getProject(device.firmwareVersion);
        String dst = OTAUtil.getDownloadFolder(this, mFolder, mMac);
        Observer<Integer> observer = new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDownload = d;
            }

            @Override
            public void onNext(Integer progress) {
                mProgress.setProgress(progress);
            }

            @Override
            public void onError(Throwable e) {
                // An error only changes the status text; the bar keeps its last value.
                mStatus.setText(R.string.ota_download_failed);
            }

            @Override
            public void onComplete() {
                // Completion alone does not start the upload; the expected file must also be on
                // disk.
                if (getDownloadedFile().isFile()) {
                    upload();
                } else {
                    mStatus.setText(R.string.ota_download_failed);
                }
            }
        };
        if ("sc_download".equals(mKind)) {
            OtaAction.downloadSpeedcam(this, mMac, project, mFileName, dst, observer);
        } else if ("voice_download".equals(mKind)) {
            OtaAction.downloadAudioFile(this, mMac, project, mFileName, dst, observer);
        } else {
            OtaAction.downloadFw(this, mMac, project, OTAUtil.getSku(device.firmwareVersion), mFileName, dst, observer);
        }
    }

    private void upload() {
        mStatus.setText(R.string.ota_uploading);
        DvrManager dvrManager = DvrManager.getInstance(this);
        // Speed-cam and voice files are passed by name, while for firmware DvrManager is given
        // only the MAC after unzipping.
        if ("sc_download".equals(mKind)) {
            dvrManager.startUploadSpeedcam(this, mMac, mFileName);
        } else if ("voice_download".equals(mKind)) {
            dvrManager.startUploadAudio(this, mMac, mFileName);
        } else {
            try {
                // An unreadable or corrupt zip stops here with the failure text, and nothing is
                // uploaded.
                unzip(getDownloadedFile());
            } catch (IOException e) {
                mStatus.setText(R.string.ota_upload_failed);
                return;
            }
            dvrManager.startUploadFirmware(this, mMac);
        }
    }

    // The firmware comes zipped; DvrManager sends the .bin it finds beside the zip.
    private static void unzip(File zip) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the last part of each entry name is kept, so every file lands flat beside
                // the zip. A later entry with the same name overwrites an earlier one.
                OutputStream out = new FileOutputStream(new File(zip.getParentFile(), new File(entry.getName()).getName()));
                try {
                    // read returns -1 at the end of the current entry, which ends this copy before
                    // getNextEntry moves on to the next entry.
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
