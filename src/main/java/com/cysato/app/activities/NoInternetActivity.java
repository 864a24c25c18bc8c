/*
 * Waits on a no-connection screen. Each time it resumes with the network back, it opens sign-up if
 * no email has been submitted yet and the main screen otherwise, then finishes itself.
 */
package com.cysato.app.activities;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.cysato.app.R;
import com.cysato.app.core.Core;
import com.cysato.app.core.Ref;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_no_internet)
public class NoInternetActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();

        // Check if connection is now okay
        if (Core.CHECK_NETWORK(this)) {
            if (!Ref.EMAIL_SUBMITTED) // Redirect to Signup
                startActivity(new Intent(this, SignUpActivity_.class));
            else
                startActivity(new Intent(this, MainActivity_.class));

            finish();
        }
    }
}
