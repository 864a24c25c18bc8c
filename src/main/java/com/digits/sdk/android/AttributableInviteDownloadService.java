/*
 * Background worker that, for each intent it receives, makes a blocking request to the user-auth
 * API for join notifications. When the response carries a non-empty invite list, it reports the
 * count to the event collector. Every outcome is only logged, so callers get nothing back. The
 * public constructor takes both collaborators from the Digits singleton, while the package-private
 * one accepts them directly.
 */
package com.digits.sdk.android;

import android.app.IntentService;
import android.content.Intent;

import com.digits.sdk.android.events.JoinNotifyDetails;
import com.digits.sdk.android.models.Invite;
import com.digits.sdk.android.models.Invites;
import com.twitter.sdk.android.core.TwitterApiException;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * Service that downloads attributable invites and reports them.
 */
public class AttributableInviteDownloadService extends IntentService {

    public static String TAG = "Digits";

    public static String THREAD_NAME = "ATTRIBUTABLE_INVITE_DOWNLOAD_WORKER";

    private UserAuthApiInterface userAuthApiInterface;
    private DigitsEventCollector digitsEventCollector;

    /**
     * Android creates services through this no-argument constructor, so Digits must already be
     * initialized when the service starts, or these singleton lookups run against an unset
     * instance.
     */
    public AttributableInviteDownloadService() {
        this(
                (UserAuthApiInterface)
                        Digits.getInstance().getApiClientManager().getUserAuthClient()
                                .getService(),
                Digits.getInstance().getDigitsEventCollector());
    }

    AttributableInviteDownloadService(
            UserAuthApiInterface userAuthApiInterface,
            DigitsEventCollector digitsEventCollector) {
        // IntentService runs onHandleIntent on a worker thread with this name, which keeps the
        // blocking execute() call below off the main thread.
        super(THREAD_NAME);
        this.userAuthApiInterface = userAuthApiInterface;
        this.digitsEventCollector = digitsEventCollector;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A network failure makes execute() throw IOException, handled by the catch below. An
            // HTTP error instead arrives as an unsuccessful response and goes to the else branch.
            final Response<Invites> response = userAuthApiInterface.joinNotify().execute();
            if (response.isSuccessful() && response.body() != null && response.body().invites
                    != null) {
                final List<Invite> invites = response.body().invites;

                // An empty list still counts as success and is logged as zero, but no event is
                // sent.
                if (!invites.isEmpty()) {
                    digitsEventCollector.joinNotify(new JoinNotifyDetails(invites.size()));
                }

                Fabric.getLogger().d(TAG, "Total attributable invites" + invites.size());
            } else {
                final TwitterApiException exception = new TwitterApiException(response);
                Fabric.getLogger().d(TAG, "Attributable invite download failed " + exception);
            }
        } catch (IOException e) {
            Fabric.getLogger().d(TAG, "Attributable invite download failed " + e);
        }
    }

}
