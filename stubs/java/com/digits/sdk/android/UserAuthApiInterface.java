// Stand-in for Digits' user API (a sign-in service, not served).
package com.digits.sdk.android;

import com.digits.sdk.android.models.Invites;

import retrofit2.Call;

public interface UserAuthApiInterface {
    Call<Invites> joinNotify();
}
