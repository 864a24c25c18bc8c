/*
 * Runs sign-up end to end: the form, the phone sign-in screen that sign-up opens for a result, and
 * the backend writes that follow. It also covers restoring a session from the auth file on a later
 * launch. submit fills and sends the form, and signInPhone completes the phone screen and hands
 * its result back. signUp chains both and waits for the main screen. The other tests cover a
 * refusing backend, a refused auth file, refused storage and form validation.
 */
package com.cysato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cysato.app.activities.MainActivity_;
import com.cysato.app.activities.SignUpActivity_;
import com.cysato.app.core.Cons;
import com.cysato.app.core.Core;
import com.cysato.app.core.Ref;
import com.cysato.app.datatypes.RestoreRequest;
import com.cysato.app.util.UtilsHelper;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Sign-up through phone sign-in and the auth backend, and restoring the session. */
public class SignUpTest extends AppTest {

    /**
     * Launches the app, which must open the sign-up form, then fills both fields and taps submit.
     */
    private SignUpActivity_ submit(String name, String email) throws Exception {
        SignUpActivity_ signUp = (SignUpActivity_) Host.launch();
        ((EditText) signUp.findViewById(R.id.name_txt)).setText(name);
        ((EditText) signUp.findViewById(R.id.email_txt)).setText(email);
        signUp.findViewById(R.id.submit_btn).performClick();
        return signUp;
    }

    /** Types the number into the phone sign-in screen that sign-up opened and hands back its result. */
    private static void signInPhone(SignUpActivity_ signUp, String phone) throws Exception {
        ShadowActivity.IntentForResult[] phoneSignIn = new ShadowActivity.IntentForResult[1];
        // Each call pops the next started-for-result intent, so earlier intents are skipped until
        // one targets the phone sign-in screen.
        Host.waitFor(() -> (phoneSignIn[0] = shadowOf(signUp).getNextStartedActivityForResult()) != null
                && phoneSignIn[0].intent.getComponent() != null
                && phoneSignIn[0].intent.getComponent().getClassName().endsWith("PhoneSignInActivity"));
        Activity phoneScreen = Host.start(phoneSignIn[0].intent);
        // The phone screen's form is the first child of the content view; its child 0 is the
        // number field and its child 1 is the button.
        ViewGroup form = (ViewGroup) ((ViewGroup) phoneScreen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(phone);
        form.getChildAt(1).performClick();
        // Tapping the button must finish the phone screen. Its result code and data are then
        // passed back to the sign-up screen.
        assertTrue(phoneScreen.isFinishing());
        shadowOf(signUp).receiveResult(phoneSignIn[0].intent, shadowOf(phoneScreen).getResultCode(),
                shadowOf(phoneScreen).getResultIntent());
    }

    /** Fills the form, signs the phone number in and waits for the screen sign-up opens. */
    private Intent signUp(String phone) throws Exception {
        signInPhone(submit("Ann", "ann@example.com"), phone);
        return waitForScreen(MainActivity_.class);
    }

    @Test
    public void signUpWritesTheUserAndCarAndOpensTheMainScreen() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent next = signUp("+44 7700 900001");

        // Sign-up stores the uid as NAME and marks the e-mail as submitted.
        assertEquals(UID, Ref.NAME);
        assertTrue(Ref.EMAIL_SUBMITTED);
        Map<?, ?> user = (Map<?, ?>) value("users/" + UID);
        assertEquals("Ann", user.get("name"));
        assertEquals("ann@example.com", user.get("email"));
        // The user's active field names the new car. That car is listed under the user as My car
        // and is owned by UID at vehicles/<car>.
        String car = (String) user.get("active");
        assertEquals("My car", value("users/" + UID + "/vehicles/" + car + "/name"));
        assertEquals(UID, value("vehicles/" + car + "/owner"));
        // The auth file, written with the storage permission granted above, holds the same uid.
        assertEquals(UID, UtilsHelper.readAuthFromFile().uid);
        assertEquals(MainActivity_.class, Host.start(next).getClass());
    }

    @Test
    public void aLaterLaunchRestoresTheSessionFromTheAuthFile() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signUp("+44 7700 900001");
        // Clears the saved session fields in memory and, through SAVE, in storage, then signs out
        // of Firebase, so only the auth file is left to restore the session.
        Ref.NAME = null;
        Ref.EMAIL_SUBMITTED = false;
        Core.SAVE();
        FirebaseAuth.getInstance().signOut();

        // The main screen may come straight from launch or only after a later step, so the wait
        // runs only when launch shows something else.
        if (!(Host.launch() instanceof MainActivity_)) {
            waitForScreen(MainActivity_.class);
        }
        assertEquals(UID, Ref.NAME);
        assertEquals(UID, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void aSignUpTheBackendRefusesShowsAnError() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The restore endpoint refuses a request that carries no restore token.
        Cons.AUTH_URL = Cons.RESTORE_AUTH_URL;
        // UID is passed as the phone number. The refused request must end in the unexpected-error
        // toast, with the e-mail still not submitted.
        signInPhone(submit("Ann", "ann@example.com"), UID);
        Host.waitFor(() -> app.getString(R.string.unexpected_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Ref.EMAIL_SUBMITTED);
    }

    @Test
    public void anAuthFileTheBackendRefusesLeavesTheUserOnTheSignUpForm() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Writes an auth file that asks to restore the session with a token the backend refuses.
        UtilsHelper.writeAuthToFile("{\"uid\":\"" + UID + "\",\"restoreSession\":true,\"restoreToken\":\"forged\"}");
        SignUpActivity_ signUp = (SignUpActivity_) Host.launch();
        // Waits until the progress dialog has been shown and dismissed while the form stays open.
        Host.waitFor(() -> !signUp.isFinishing() && dialogGone(signUp));
        // The pause and idle give any late navigation time to start, so a null next screen means
        // none was started.
        Thread.sleep(300);
        Host.idle();
        assertNull(Host.nextScreen());
        assertFalse(Ref.EMAIL_SUBMITTED);
    }

    /**
     * Returns false while the dialog field is still null, so the wait cannot pass before the
     * dialog was ever created.
     */
    private static boolean dialogGone(SignUpActivity_ signUp) {
        android.app.Dialog progress = org.robolectric.util.ReflectionHelpers.getField(signUp, "dialog");
        return progress != null && !progress.isShowing();
    }

    @Test
    public void refusingStorageStillLogsIn() throws Exception {
        signUpRefusingStorage();
        // With storage refused, the app still reaches the main screen but writes no auth file.
        assertNull(UtilsHelper.readAuthFromFile());
    }

    private Intent signUpRefusingStorage() throws Exception {
        SignUpActivity_ signUp = submit("Ann", "ann@example.com");
        // Refuses the permission request raised by submitting the form.
        Host.answer(signUp, false);
        signInPhone(signUp, UID);
        // After phone sign-in, a second request with code 1 is raised, and it is refused too.
        Host.waitFor(() -> shadowOf(signUp).getLastRequestedPermission().requestCode == 1);
        Host.answer(signUp, false);
        return waitForScreen(MainActivity_.class);
    }

    @Test
    public void theFormNeedsBothFieldsAndAValidEmail() throws Exception {
        // An empty name gives the fill-in message.
        submit("", "ann@example.com");
        Host.waitFor(() -> dialog() != null);
        assertEquals("Please fill in your name and e-mail.", dialog().getContentText());

        // The process state is reset so that the second submission starts fresh.
        resetProcess();
        submit("Ann", "ann@example");
        // The wait looks for the validity message, and no next screen may open.
        Host.waitFor(() -> dialog() != null && dialog().getContentText().contains("valid"));
        assertEquals("Please enter a valid e-mail address.", dialog().getContentText());
        assertNull(Host.nextScreen());
    }
}
