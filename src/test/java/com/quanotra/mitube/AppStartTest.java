package com.quanotra.mitube;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotra.mitube.interfaces.AppPrefs;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: the manifest's launcher activity, run in Robolectric, and what its screen shows.
 * The README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the launcher activity for a user who has gone through the onboarding: MainActivity. */
    public static Activity start() throws ClassNotFoundException {
        AppPrefs.setOnBoardingDone(RuntimeEnvironment.getApplication(), true);
        return launch();
    }

    /** Starts the launcher activity as the system does. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the activity the intent names. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Returns the texts of the activity's visible views, one a line. */
    public static List<String> screen(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view.isClickable() ? "[button] " : "";
            lines.add(kind + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    /** The first start shows the onboarding, opened over the launcher; a later start the main screen. */
    @Test
    public void startShowsMainScreen() throws Exception {
        Activity first = launch();
        Intent onTop = shadowOf(first).getNextStartedActivity();
        print(onTop != null ? open(onTop) : first);
        print(start());
    }

    private static void print(Activity activity) {
        List<String> lines = screen(activity);
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String line : lines) {
            System.out.println(line);
        }
        assertFalse(lines.isEmpty());
    }
}
