/*
 * Checks and requests device location settings: isEnabled reads the system location mode directly,
 * while checkGpsSettings asks Google Play services whether a default location request can be
 * served. When that check fails with a ResolvableApiException, requestGps takes it and shows the
 * system dialog for turning location on.
 */
package com.quanotra.mitube.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class LocationUtils {

    public static boolean isEnabled(Context context) {
        try {
            // Any mode other than off counts as enabled; a missing setting gives false.
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void checkGpsSettings(Context context,
                                        OnSuccessListener onSuccessListener,
                                        OnFailureListener onFailureListener) {

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create());

        SettingsClient settingsClient = LocationServices.getSettingsClient(context);

        // The check runs asynchronously, and the given listeners are called once the task
        // finishes, on success or on failure.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());

        task.addOnSuccessListener(onSuccessListener);

        task.addOnFailureListener(onFailureListener);
    }

    public static void requestGps(ResolvableApiException resolvableApiException,
                                  Activity activity) {
        try {
            // The user's answer comes back to the activity's onActivityResult with request code
            // 3010; a failure to send the intent is ignored.
            resolvableApiException.startResolutionForResult(activity, 3010);
        } catch (IntentSender.SendIntentException e) {

        }
    }
}
