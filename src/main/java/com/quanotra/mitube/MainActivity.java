package com.quanotra.mitube;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quanotra.mitube.interfaces.AppPrefs;
import com.quanotra.mitube.ui.FindMyCar.FindMyCarMapEditActivity;
import com.quanotra.mitube.ui.Mileage.MileageMonthListActivity;

/**
 * The launcher screen: the program's start.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first start shows the onboarding, which goes on to this screen when it is done.
        if (!AppPrefs.isOnBoardingDone(this)) {
            startActivity(new Intent(this, OnBoardingActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_find_my_car).setOnClickListener(
                v -> startActivity(new Intent(this, FindMyCarMapEditActivity.class)));
        findViewById(R.id.btn_main_mileage).setOnClickListener(
                v -> startActivity(new Intent(this, MileageMonthListActivity.class)));
    }
}
