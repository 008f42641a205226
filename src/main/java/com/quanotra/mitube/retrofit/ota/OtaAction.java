/*
 * Talks to an OTA server through Retrofit to fetch firmware, POI, voice and language info, to ask
 * the size of firmware and speedcam downloads, and to download firmware, speedcam and audio files
 * with resume support. Every call does its network work on RxJava's io scheduler and hands results
 * to the caller's Observer on the Android main thread, and errors also pass through Config's
 * shared error consumer. Downloads write into a name.downloading file, ask for the bytes past that
 * file's current length, report 0–100 progress through the emitter, and rename the file once the
 * body is fully read.
 */
package com.quanotra.mitube.retrofit.ota;

import android.content.Context;

import com.quanotra.mitube.MLog;
import com.quanotra.mitube.interfaces.RuntimePermissionUtils;
import com.quanotra.mitube.retrofit.Config;
import com.quanotra.mitube.retrofit.ConnectionInterceptor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class OtaAction {
    public static final String TAG = OtaAction.class.getSimpleName();

    /**
     * Client used here by retrofitForDownloading, built in the static block with 10-second
     * connect, read and write timeouts and a ConnectionInterceptor as its network interceptor.
     */
    public static OkHttpClient okHttpClient;
    /**
     * The two Retrofit instances share the same base URL, converter and call adapter and differ
     * only in their OkHttp client: info and size calls go through serviceForGetting on
     * Config.okHttpClient, and file downloads go through serviceForDownload on okHttpClient.
     */
    private static Retrofit retrofitForDownloading;
    private static Retrofit retrofitForGetting;
    private static OtaService serviceForDownload;
    private static OtaService serviceForGetting;
    private static final String FLAVOR = "";

    static {
        retrofitForGetting = new Retrofit.Builder()
                .baseUrl("http://ota.example")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(Config.okHttpClient)
                .build();
        serviceForGetting = retrofitForGetting.create(OtaService.class);
        okHttpClient =
                new OkHttpClient.Builder()
                        .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                        .addNetworkInterceptor(new ConnectionInterceptor())
                        .build();
        // okHttpClient must already be assigned at this point, because Retrofit's builder rejects
        // a null client and moving this above the assignment would fail class initialization.
        retrofitForDownloading = new Retrofit.Builder()
                .baseUrl("http://ota.example")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
        serviceForDownload = retrofitForDownloading.create(OtaService.class);
    }

    /* check update
     */
    public static void getFwInfo(String platform, String project, String sku, Observer<FwInfoResponse> observer) {
        // All four info calls follow the same pattern: the request runs on the io scheduler,
        // doOnError lets Config.erroConsumer see a failure before the observer does, and observeOn
        // moves onNext, onError and onComplete to the main thread. Each one passes a fixed name
        // for the info file to fetch.
        serviceForGetting.getFwInfo(FLAVOR, platform, project, sku, "fwinfo.ini")
                .subscribeOn(Schedulers.io())
                .doOnError(Config.erroConsumer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /* poi info
     */
    public static void getPoiInfo(String platform, String project, Observer<PoiInfoResponse> observer) {
        serviceForGetting.getPoiInfo(FLAVOR, platform, project, "poiinfo.ini")
                .subscribeOn(Schedulers.io())
                .doOnError(Config.erroConsumer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /* audio info
     */
    public static void getAudioInfo(String platform, String project, Observer<AudioInfoResponse> observer) {
        serviceForGetting.getAudioInfo(FLAVOR, platform, project, "voiceinfo.txt")
                .subscribeOn(Schedulers.io())
                .doOnError(Config.erroConsumer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /* language info
     */
    public static void getAudioLanguage(String platform, Observer<AudioLanguageResponse> observer) {
        serviceForGetting.getAudioLanguage(FLAVOR, platform, "langsinfo.txt")
                .subscribeOn(Schedulers.io())
                .doOnError(Config.erroConsumer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /* speedcam download size
     */
    public static void getDownloadSpeedcamSize(String mac, String project, String sku, Observer<Long> observer) {
        // Passes null where the download calls pass a range string from getRange, so no starting
        // offset is requested.
        Call<ResponseBody> call = serviceForGetting.downloadPoi(FLAVOR, null, mac, project, sku);
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> e) throws Exception {
                try {
                    // The call runs synchronously inside subscribe, on the io thread that
                    // subscribeOn chose. Only the body's declared length is emitted, and
                    // getFileSize closes the body without reading it. An IOException goes to the
                    // observer through onError.
                    e.onNext(getFileSize(call.execute().body()));
                    e.onComplete();
                } catch (IOException eio) {
                    eio.printStackTrace();
                    e.onError(eio);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .doOnError(Config.erroConsumer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static void getDownloadFwSize(String mac, String project, String sku, String filename, Observer<Long> observer) {
        // Same as getDownloadSpeedcamSize, but for the firmware file chosen by filename.
        Call<ResponseBody> call = serviceForGetting.downloadFw(FLAVOR, null, mac, project, sku, filename);
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> e) throws Exception {
                try {
                    e.onNext(getFileSize(call.execute().body()));
                    e.onComplete();
                } catch (IOException eio) {
                    eio.printStackTrace();
                    e.onError(eio);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .doOnError(Config.erroConsumer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Builds an open-ended HTTP Range value: for a partial file of 1000 bytes it gives
     * "bytes=1000-", which asks for everything from byte 1000 to the end, and with 0 it asks for
     * the whole file.
     */
    private static String getRange(long range) {
        return "bytes=" + range + "-";
    }

    public static void downloadAudioFile(Context context,
                                         String mac,
                                         String project,
                                         String filename,
                                         String dst,
                                         Observer<Integer> observer) {
        Observable
                .create(new ObservableOnSubscribe<Integer>() {

                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                        try {
                            // The .downloading file keeps the bytes of an earlier interrupted run,
                            // so its length becomes the resume offset. A null result means
                            // getDstFile has already reported an error through the emitter, so
                            // nothing more is emitted here.
                            File mFile = getDstFile(context, dst, filename + ".downloading", e);
                            if (mFile == null) {
                                return;
                            }
                            long range = mFile.length();
                            Call<ResponseBody> call = serviceForDownload.downloadAudio(FLAVOR, getRange(range), mac, project, filename);
                            if (mFile != null && downloadFile(range, mFile, call.execute(), e)) {
                                // The final name is used only after downloadFile returns true,
                                // meaning the whole body was read without error; a partial file
                                // keeps its .downloading name for the next attempt.
                                mFile.renameTo(new File(dst, filename));
                            }
                        } catch (IOException eio) {
                            // A failure here reaches the observer through onError. An
                            // HttpException thrown by downloadFile is not caught here; it leaves
                            // subscribe, and Observable.create delivers it as an error as well.
                            eio.printStackTrace();
                            MLog.d(TAG, "[downloadFile][subscribe] error: " + eio.toString());
                            e.onError(eio);
                        }
                        e.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnError(Config.erroConsumer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /* download speedcam
     *
     */
    public static void downloadSpeedcam(Context context,
                                        String mac,
                                        String project,
                                        String sku,
                                        String dst,
                                        Observer<Integer> observer) {
        Observable
                .create(new ObservableOnSubscribe<Integer>() {

                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                        try {
                            // Speedcam data is stored under the sku as its file name, with
                            // .downloading added while the download is in progress.
                            File mFile = getDstFile(context, dst, sku + ".downloading", e);
                            if (mFile == null) {
                                return;
                            }
                            long range = mFile.length();
                            Call<ResponseBody> call = serviceForDownload.downloadPoi(FLAVOR, getRange(range), mac, project, sku);
                            if (mFile != null && downloadFile(range, mFile, call.execute(), e)) {
                                mFile.renameTo(new File(dst, sku));
                            }
                        } catch (IOException eio) {
                            eio.printStackTrace();
                            MLog.d(TAG, "[downloadFile][subscribe] error: " + eio.toString());
                            e.onError(eio);
                        }
                        e.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnError(Config.erroConsumer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /* download fw
     *
     */
    public static void downloadFw(Context context,
                                  String mac,
                                  String project,
                                  String sku,
                                  String filename,
                                  String dst,
                                  Observer<Integer> observer) {

        Observable
                .create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                        try {
                            File mFile = getDstFile(context, dst, filename + ".downloading", e);
                            if (mFile == null) {
                                return;
                            }
                            long range = mFile.length();
                            MLog.d(TAG, "[downloadFile][subscribe] range: " + range);
                            // Firmware requests carry both sku and filename, plus the resume
                            // range.
                            Call<ResponseBody> call = serviceForDownload.downloadFw(FLAVOR, getRange(range), mac, project, sku, filename);
                            if (mFile != null && downloadFile(range, mFile, call.execute(), e)) {
                                MLog.d(TAG, "[downloadFile][subscribe] download successfully");
                                mFile.renameTo(new File(dst, filename));
                            }
                        } catch (IOException eio) {
                            eio.printStackTrace();
                            MLog.d(TAG, "[downloadFile][subscribe] error: " + eio.toString());
                            e.onError(eio);
                        }
                        e.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnError(Config.erroConsumer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Prepares the target folder and returns the file to write, or returns null after sending the
     * failure to the emitter. That failure is a SecurityException when
     * RuntimePermissionUtils.checkStorage returns false, or the IOException raised while creating
     * the file.
     */
    private static File getDstFile(Context context, String dst, String filename, ObservableEmitter<Integer> e) {
        if (RuntimePermissionUtils.checkStorage(context)) {
            File destDir = new File(dst);
            if (destDir.exists()) {
                // A plain file sitting at the folder path is deleted so that a directory can be
                // created in its place.
                if (!destDir.isDirectory()) {
                    destDir.delete();
                    destDir.mkdirs();
                }
            } else {
                destDir.mkdirs();
            }
            File file = new File(destDir.getAbsolutePath() + File.separator + filename);
            try {
                // createNewFile leaves an existing file and its contents untouched, which lets a
                // later call resume from that file's length.
                file.createNewFile();
                return file;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                e.onError(ioe);
            }
        } else {
            e.onError(new SecurityException());
        }
        return null;
    }

    /**
     * Reads the Content-Length declared by the response, which OkHttp reports as -1 when the
     * server sends none.
     */
    private static long getFileSize(ResponseBody body) {
        long contentLength = body.contentLength();
        MLog.i("ota_dev", "OTA--getFileSize---" + contentLength);
        // Only the length is wanted; closing the unread body releases its connection.
        body.close();
        return contentLength;
    }

    /**
     * Streams the response body into mFile and reports progress, returning true only when the body
     * was read to its end with no exception. IO and other failures are sent to the emitter and
     * give false, while a non-success status throws before anything is opened.
     */
    private static boolean downloadFile(long range, File mFile, Response<ResponseBody> response, ObservableEmitter<Integer> e) {
        // An error status (e.g. 416 for a range past the end) has no file data to save.
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        ResponseBody body = response.body();
        // 4096-byte chunk buffer; the body stream itself is wrapped in an 8 KB BufferedInputStream
        // below.
        byte[] buff = new byte[4096];
        RandomAccessFile fos = null;
        InputStream bis = null;
        boolean result = false;
        int count = 0;// 每次读取的有效长度
        long loadLength = 0;// 加载的总长度
        // For a 206 reply this is the length of the remaining part, not of the whole file, so
        // progress counts from the resume point: with 5000 bytes left, 2500 bytes written gives
        // 50.
        long contentLength = body.contentLength();
        MLog.d(TAG, "[downloadFile] range = " + range);
        MLog.d(TAG, "[downloadFile] contentLength = " + body.contentLength());
        // 保存缓存流
        bis = new BufferedInputStream(body.byteStream(), 1024 * 8);

        long startDown = System.currentTimeMillis();
        try {
            // Mode rw does not truncate the file, so earlier bytes stay in place when writing
            // resumes at the seek position.
            fos = new RandomAccessFile(mFile, "rw");
            // A server that ignores the range sends the whole file (200), written from the start.
            fos.seek(response.code() == 206 ? range : 0);
            // read returns -1 only at the end of the stream, so the loop ends normally only after
            // the whole body has arrived.
            while ((count = bis.read(buff)) != -1) {
                loadLength += count;
                fos.write(buff, 0, count);
                if (e != null) {
                    // With no length given (-1) the progress shows only at the end.
                    e.onNext(contentLength > 0 ? (int) ((loadLength * 100) / contentLength) : 0);
                }
            }
            if (e != null) {
                // A final 100 is sent even when contentLength was unknown and every earlier report
                // was 0.
                e.onNext(100);
            }
            long spent = System.currentTimeMillis() - startDown;
            MLog.d(TAG, "[downloadFile] spent = " + spent + " ms");
            result = true;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            e.onError(ioe);
        } catch (Exception ex) {
            ex.printStackTrace();
            e.onError(ex);
        } finally {
            // Both streams are closed whether the copy worked or not; a failure while closing is
            // only logged and does not change the result.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    MLog.e(TAG, "[downloadFile] fos: " + ioe.toString());
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    MLog.e(TAG, "[downloadFile] bis: " + ioe.toString());
                }
            }
        }
        return result;
    }

}
