package com.cysato.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cysato.app.core.Ref;
import com.cysato.app.services.UserActivityService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part: launches activities as the system would and lets the main looper run.
 */
public class Host {
    /**
     * A new application per test means the service is bound again for each test.
     */
    private static Application boundFor;
    private static Activity current;
    /**
     * The last request already answered, so idle() does not answer it twice.
     */
    private static ShadowActivity.PermissionsRequest answered;
    public static UserActivityService userActivityService;

    /** Forgets the previous test's activities and bound service. */
    public static void reset() {
        boundFor = null;
        current = null;
        answered = null;
        userActivityService = null;
    }

    /** Starts the activity that the manifest names as launcher, then follows the screens it opens. */
    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return follow(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    public static Activity start(Intent intent) throws ClassNotFoundException {
        // Binds before the activity is created, so a bind made while it starts finds the service.
        bindServices();
        // setup() takes the activity through create, start, resume and visible.
        current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        return current;
    }

    /**
     * What binding does on a device: the bound service is created and hands over its binder. It
     * is created once the user is known, as the screens that bind it come after sign-up.
     */
    private static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Ref.NAME is null until sign-up; before that, no service is created.
        if (boundFor != app && Ref.NAME != null) {
            boundFor = app;
            userActivityService = Robolectric.buildService(UserActivityService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UserActivityService.class),
                    userActivityService.onBind(null));
        }
    }

    /**
     * Starts each of the app's activities that has been asked for since, and returns the last one;
     * requests for other apps' screens (no component) are passed over.
     */
    public static Activity follow(Activity activity) throws ClassNotFoundException {
        Intent next;
        // Each started screen may ask for another, so the loop runs until none is queued.
        while ((next = nextScreen()) != null) {
            activity = start(next);
        }
        return activity;
    }

    /** The next of the app's screens asked for, passing over other apps' screens; null if none. */
    public static Intent nextScreen() {
        Intent next;
        // The empty body drops intents with no component, such as view, chooser or settings
        // intents.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next.getComponent() == null) {
        }
        return next;
    }

    /**
     * Runs the main looper. A permission request for permissions that are all granted is answered
     * as the system does, without asking; other requests wait for {@link #answer}.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Answering can trigger a new request, so this loops. It stops at a request already
        // answered or one with a missing permission.
        while (current != null && shadowOf(current).getLastRequestedPermission() != null
                && shadowOf(current).getLastRequestedPermission() != answered) {
            String[] permissions = shadowOf(current).getLastRequestedPermission().requestedPermissions;
            for (String permission : permissions) {
                // Leaves the request pending, so the test decides with answer().
                if (current.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return;
            }
            answer(current, true);
        }
    }

    /** The user's answer to the last permission request of the activity, delivered as the system does. */
    public static void answer(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Recorded before dispatch, so an idle() reached from the callback does not answer again.
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            // Granted before dispatch, so a checkSelfPermission in the callback already sees the
            // grant.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // This is the Activity method that delivers the result to onRequestPermissionsResult, as
        // the system does.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while worker threads and servers answer. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds at most. The 20 ms sleeps let worker threads and servers progress between
        // looper runs.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            idle();
        }
    }

    /** The texts of the visible views; an empty field shows its hint in brackets. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // A non-empty EditText falls to the TextView branch, since EditText extends TextView.
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            texts.add("[" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
