/*
 * Hosts the invite screen. It applies the theme from the THEME_RESOURCE_ID extra, falling back to
 * Digits_default, and hands setup and back handling to InviteActivityDelegateImpl.
 */
package com.digits.sdk.android;

import android.app.Activity;
import android.os.Bundle;

import com.digits.sdk.android.internal.Alpha;

@Alpha(Alpha.Feature.Invites)
public class InviteActivity extends Activity {
    InviteActivityDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before the delegate inflates the layout so the views pick it up.
        setTheme(getIntent().getIntExtra("THEME_RESOURCE_ID", R.style.Digits_default));
        delegate = new InviteActivityDelegateImpl(this);
        delegate.init();
    }

    @Override
    public void onBackPressed() {
        // The delegate sets the result before super finishes the activity.
        delegate.onBackPressed();
        super.onBackPressed();
    }
}
