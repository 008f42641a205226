/*
 * Declares the OTA server's Retrofit endpoints. Four info lookups return Observables that Gson
 * turns into the response models. Three downloads return plain Calls whose raw bodies the caller
 * runs and reads itself. Every call sends the Flavor header; only the downloads also send Range
 * and Mac.
 */
package com.quanotra.mitube.retrofit.ota;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

/**
 * The OTA server's calls. The info files lie under the device's platform and project; the files
 * to download under poi/, fw/ and voice/. The build flavour and the device go in headers; a
 * download's range is "bytes=<n>-", or null for all.
 */
public interface OtaService {

    /**
     * Firmware info sits one level deeper than the other info files, under the sku as well as the
     * platform and project.
     */
    @GET("{platform}/{project}/{sku}/{file}")
    Observable<FwInfoResponse> getFwInfo(@Header("Flavor") String flavor, @Path("platform") String platform,
                                         @Path("project") String project, @Path("sku") String sku,
                                         @Path("file") String file);

    /**
     * Same path shape as getAudioInfo; only the file argument and the parsed response type tell
     * the two apart.
     */
    @GET("{platform}/{project}/{file}")
    Observable<PoiInfoResponse> getPoiInfo(@Header("Flavor") String flavor, @Path("platform") String platform,
                                           @Path("project") String project, @Path("file") String file);

    @GET("{platform}/{project}/{file}")
    Observable<AudioInfoResponse> getAudioInfo(@Header("Flavor") String flavor, @Path("platform") String platform,
                                               @Path("project") String project, @Path("file") String file);

    /**
     * Voice languages lie directly under the platform, with no project level.
     */
    @GET("{platform}/{file}")
    Observable<AudioLanguageResponse> getAudioLanguage(@Header("Flavor") String flavor,
                                                       @Path("platform") String platform, @Path("file") String file);

    @Streaming
    @GET("poi/{project}/{sku}")
    Call<ResponseBody> downloadPoi(@Header("Flavor") String flavor, @Header("Range") String range,
                                   @Header("Mac") String mac, @Path("project") String project,
                                   @Path("sku") String sku);

    /**
     * Unlike downloadPoi, the path ends in a file name, so each firmware file under a project and
     * sku has its own URL.
     */
    @Streaming
    @GET("fw/{project}/{sku}/{filename}")
    Call<ResponseBody> downloadFw(@Header("Flavor") String flavor, @Header("Range") String range,
                                  @Header("Mac") String mac, @Path("project") String project,
                                  @Path("sku") String sku, @Path("filename") String filename);

    /**
     * Voice files sit under the project alone, with no sku level.
     */
    @Streaming
    @GET("voice/{project}/{filename}")
    Call<ResponseBody> downloadAudio(@Header("Flavor") String flavor, @Header("Range") String range,
                                     @Header("Mac") String mac, @Path("project") String project,
                                     @Path("filename") String filename);
}
