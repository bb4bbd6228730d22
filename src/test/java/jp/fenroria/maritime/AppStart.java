/*
 * Walks the app's start-up screens under Robolectric. It serves operator answers from stubs/data,
 * grants the runtime permissions and builds PermissionActivity. It then repeatedly waits for the
 * next started activity, builds it from that intent and prints its visible texts, until a
 * MainActivity is reached. A request for the QR scanner is answered in place with the phone number
 * and is never built.
 */
package jp.fenroria.maritime;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import operator.OperatorServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app under Robolectric from its launcher activity as a user
 * starts it on a phone, with the operator server's stand-in listening, and prints each screen it
 * reaches. -Dphone=... is what the QR scan returns (default: the stand-in's sample phone).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        OperatorServer server = new OperatorServer(new File("stubs/data"));
        // Started before any activity is built and stopped only once MainActivity is reached.
        server.start(80);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");

        // setup() drives the activity through create, start and resume, so its views are laid out
        // before print reads them.
        Activity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        print(activity);
        while (!(activity instanceof MainActivity)) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            while (next == null) {
                // StartActivity moves on after its timer; its ticks wait on the main looper.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            // receiveResult delivers an OK result carrying the phone number to the current
            // activity; continue keeps that activity, so the loop then waits for whatever it
            // starts next.
            if (next.getComponent().getClassName().endsWith("CaptureActivity")) {
                System.out.println("(QR scanner returns " + System.getProperty("phone", "09012345678") + ")");
                shadowOf(activity).receiveResult(next, Activity.RESULT_OK,
                        new Intent().putExtra(Intents.Scan.RESULT, System.getProperty("phone", "09012345678")));
                continue;
            }
            // Each next activity is built from the very intent that started it, so its extras
            // reach it; the class name is loaded by reflection and must name an Activity subclass.
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            print(activity);
        }
        server.stop();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextInputLayout) System.out.println("  [" + ((TextInputLayout) view).getHint() + "]");
        // EditText extends TextView, so the else keeps an edit field from printing twice; edit
        // fields print even when empty, other texts only when non-empty.
        if (view instanceof EditText) System.out.println("  > " + ((EditText) view).getText());
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
