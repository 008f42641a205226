/*
 * Shows the stored parking photo full screen. onCreate logs a view event, then loads the photo
 * only if its file exists: it scales the image first and then rotates it by the orientation read
 * from the same path. Back only closes the screen; delete asks the shared preference to delete the
 * photo and then closes.
 */
package com.quanotra.mitube.ui.FindMyCar;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.quanotra.ble.utility.FindMyCarSharedPreference;
import com.quanotra.mitube.R;
import com.quanotra.mitube.utility.FirebaseUtils;

/**
 * Shows the parking photo kept by FindMyCarPhotoUtil, turned as its EXIF orientation says. Delete
 * removes the file and closes the screen.
 */
public class FindMyCarPhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_my_car_photo);
        FirebaseUtils.getInstance(getApplicationContext()).report(FirebaseUtils.EVENT_FINDMYCAR_VIEWPHOTO);

        FindMyCarPhotoUtil photoUtil = FindMyCarPhotoUtil.getInstance(this);
        // With no photo file the image view stays empty, but both buttons still work.
        if (photoUtil.isPhotoFileExisted()) {
            String path = photoUtil.getPhotoFile().getPath();
            ImageView iv_photo = (ImageView) findViewById(R.id.iv_photo);
            // Rotation is applied to the already reduced bitmap, so the full-size image is never
            // turned.
            iv_photo.setImageBitmap(photoUtil.createAutoOrientationBitmap(
                    photoUtil.createAutoScaleBitmap(this, path), photoUtil.getPhotoOrientation(path)));
        }

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindMyCarSharedPreference.getInstance(getApplicationContext()).deletePhoto();
                finish();
            }
        });
    }
}
