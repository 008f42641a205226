/*
 * Shows a short Toast of a message; call it from the UI thread.
 */
package com.quanotra.mitube.interfaces;

import android.content.Context;
import android.widget.Toast;

public class Public {

    public static void ToastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
