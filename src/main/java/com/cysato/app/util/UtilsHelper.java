/*
 * Static helpers used across the app. They cover runtime permission checks and requests for
 * location and contacts, jumps to the app settings page or a browser, and turning phone-book
 * entries into Contact rows. They also cover a progress dialog that blocks the screen, keeping a
 * RestoreRequest as JSON in a file on external storage, and picking the most confident detected
 * activity. The only shared state is the auth file name, through which writeAuthToFile and
 * readAuthFromFile pair up.
 */
package com.cysato.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cysato.app.R;
import com.cysato.app.core.Cons;
import com.cysato.app.datatypes.Contact;
import com.cysato.app.datatypes.RestoreRequest;
import com.github.tamir7.contacts.PhoneNumber;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.Gson;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class UtilsHelper {
    /**
     * The auth file lives on external storage so that it outlives a reinstall of the app.
     */
    private static final String AUTH_FILE_NAME = "cysato_auth.json";

    public static boolean checkLocationPermissions(Context context) {
        // Returns true only when both the fine and the coarse grant are held.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermissions(Activity activity, int requestCode) {
        // The answer arrives later in the activity's onRequestPermissionsResult under requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    public static boolean checkContactsPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestContactsPermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
    }

    public static void startInstalledAppDetailsActivity(Activity activity) {
        // The package: URI opens this app's own settings page, where the user can change its
        // permissions.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void openUrlByBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static IProfile[] convertProfiles(List<IProfile> profiles) {
        // Sizing the array to the list lets toArray fill and return that same array.
        return profiles.toArray(new IProfile[profiles.size()]);
    }

    /**
     * One contact per phone number, the number reduced to "+" and digits, the form of the user
     * ids that car owners and sharers are stored under.
     */
    public static List<Contact> getEditedContacts(List<com.github.tamir7.contacts.Contact> contacts) {
        List<Contact> result = new ArrayList<>();
        for (com.github.tamir7.contacts.Contact contact : contacts) {
            for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
                // A contact with two numbers gives two rows with the same name, one with no number
                // gives none, and "+44 7700 900-001" becomes "+447700900001".
                result.add(new Contact(contact.getDisplayName(), phoneNumber.getNumber().replaceAll("[^+0-9]", "")));
            }
        }
        return result;
    }

    /**
     * Shows a progress dialog and returns it, so the caller can dismiss it.
     */
    public static Dialog createProgressDialog(Context context) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText(context.getString(R.string.loading));
        // Back presses cannot close it, so the caller has to dismiss it on every path.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void writeAuthToFile(String json) {
        // Replaces any earlier file; a write failure is only logged.
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), AUTH_FILE_NAME))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no auth file or it cannot be read.
     */
    public static RestoreRequest readAuthFromFile() {
        File file = new File(Environment.getExternalStorageDirectory(), AUTH_FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            // An empty file also makes Gson return null.
            return new Gson().fromJson(in, RestoreRequest.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The app's activity code of the most confident detected activity.
     */
    public static int getPrevailingActivity(List<DetectedActivity> activities) {
        DetectedActivity prevailing = null;
        for (DetectedActivity activity : activities) {
            // The strict > keeps the first of equal confidences: IN_VEHICLE 50 followed by UNKNOWN
            // 50 gives IN_VEHICLE.
            if (prevailing == null || activity.getConfidence() > prevailing.getConfidence()) {
                prevailing = activity;
            }
        }
        // An empty list maps DetectedActivity.UNKNOWN.
        return Cons.getActivityInt(prevailing == null ? DetectedActivity.UNKNOWN : prevailing.getType());
    }
}
