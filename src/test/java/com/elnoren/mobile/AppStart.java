/*
 * Starts a stub API server and puts its URL in the "elnoren.api" system property before any
 * activity is built. It then finds the package's LAUNCHER activity and drives it through
 * Robolectric's setup lifecycle. After idling the main looper so posted work runs, it prints the
 * text of every visible TextView, depth first. The server is stopped in finally, even when launch
 * fails.
 */
package com.elnoren.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start example: launches the manifest's LAUNCHER activity against the stub server and prints its texts. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty("elnoren.api", server.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            // get(0) takes the first match and throws if the manifest declares no launcher
            // activity.
            String name = context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
            main.setClassName(context, name);
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main)
                    .setup().get();
            // Runs tasks posted during setup, such as handler callbacks, before the screen is
            // read.
            ShadowLooper.idleMainLooper();
            System.out.println("Started " + name);
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, so views inside a hidden parent are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView prints its hint in brackets, for example "[Search]", so input
            // fields still show up. Buttons and EditTexts are TextViews and are printed too.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
