package com.quanotra.mitube;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quanotra.mitube.database.SQLManager;

/**
 * Base of the app's screens: gives them the database and the screen in front.
 */
public class BaseActivity extends AppCompatActivity {

    private static Activity sCurrentActivity;

    protected SQLManager mSQLManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSQLManager = SQLManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sCurrentActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (sCurrentActivity == this) {
            sCurrentActivity = null;
        }
        super.onDestroy();
    }

    public SQLManager getSQLManager() {
        return mSQLManager;
    }

    /** The app's screen in front, or this one when none has come to the front yet. */
    public Activity getCurrentActivity() {
        return sCurrentActivity != null ? sCurrentActivity : this;
    }
}
