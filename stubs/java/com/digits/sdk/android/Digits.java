// Stand-in for Digits (a sign-in service, not served): no Digits sign-in happens here, so there
// is a session only when one is set on the session manager. Its contacts client keeps the invites
// it is told to record, and its API client hands those back from joinNotify().
package com.digits.sdk.android;

import com.digits.sdk.android.models.Invites;
import com.twitter.sdk.android.core.SessionManager;

import io.fabric.sdk.android.Kit;

import retrofit2.Call;
import retrofit2.mock.Calls;

public class Digits extends Kit {
    public static final String EXTRA_INVITES = "com.digits.sdk.android.EXTRA_INVITES";

    private static Digits instance;

    private final ContactsClient contactsClient = new ContactsClient();
    private final DigitsEventCollector digitsEventCollector = new DigitsEventCollector();
    private final SessionManager<DigitsSession> sessionManager = new SessionManager<DigitsSession>() {
        private DigitsSession activeSession;

        @Override
        public DigitsSession getActiveSession() {
            return activeSession;
        }

        @Override
        public void setActiveSession(DigitsSession session) {
            activeSession = session;
        }
    };

    public static synchronized Digits getInstance() {
        if (instance == null) {
            instance = new Digits();
        }
        return instance;
    }

    public static SessionManager<DigitsSession> getSessionManager() {
        return getInstance().sessionManager;
    }

    public ContactsClient getContactsClient() {
        return contactsClient;
    }

    public DigitsEventCollector getDigitsEventCollector() {
        return digitsEventCollector;
    }

    public ApiClientManager getApiClientManager() {
        return new ApiClientManager();
    }

    public class ApiClientManager {
        public UserAuthClient getUserAuthClient() {
            return new UserAuthClient();
        }
    }

    public class UserAuthClient {
        public UserAuthApiInterface getService() {
            return new UserAuthApiInterface() {
                @Override
                public Call<Invites> joinNotify() {
                    // Calls.response gives a call that completes at once, with no network request.
                    return Calls.response(new Invites(contactsClient.getRecordedInvites()));
                }
            };
        }
    }

    public static class Builder {
        public Digits build() {
            return getInstance();
        }
    }
}
