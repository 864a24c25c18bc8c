// Stand-in for FirebaseUI's phone sign-in screen (not served; SMS verification is a sign-in
// service): the number typed in is taken as verified and signed in. Back gives RESULT_CANCELED.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class PhoneSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText phone = new EditText(this);
        phone.setHint("Phone number");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        Button verify = new Button(this);
        verify.setText("Verify");
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = phone.getText().toString().replaceAll("[^+0-9]", "");
                if (!number.isEmpty()) {
                    // No SMS code is sent or checked in this stub; FirebaseUI signs in only after
                    // Firebase verifies the number, usually with an SMS code.
                    FirebaseAuth.getInstance().signInWithPhoneNumber(number);
                    setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA, new IdpResponse(number)));
                    finish();
                }
            }
        });
        layout.addView(phone);
        layout.addView(verify);
        setContentView(layout);
    }
}
