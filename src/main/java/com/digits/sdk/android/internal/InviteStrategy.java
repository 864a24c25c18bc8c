/*
 * Builds the intents used to invite a contact to the app, with one strategy for each kind of
 * messaging app. Each subclass checks a package name to decide whether it handles that app. It
 * then fills an intent with invite text built from the dgts__invite_sms resource, using the
 * message, the app name and the host package name. The strategies hold no fields, so the four
 * shared static instances can be reused. The chooser asks each registered strategy about every app
 * that accepts plain-text sends.
 */
package com.digits.sdk.android.internal;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.digits.sdk.android.R;

@SuppressLint("StringFormatInvalid") public abstract class InviteStrategy {

    public static final TwitterInviteStrategy twitterInviteStrategy = new TwitterInviteStrategy();
    public static final EmailInviteStrategy emailInviteStrategy = new EmailInviteStrategy();
    public static final MMSInviteStrategy mmsInviteStrategy = new MMSInviteStrategy();
    public static final WhatsappInviteStrategy whatsappInviteStrategy = new WhatsappInviteStrategy();


    /**
     * Returns whether this strategy should build an intent for the app with the given package
     * name; the subclasses here test for a substring anywhere in that name.
     */
    public abstract boolean isCompatibleApp(String packageName);


    /**
     * The base intent targets exactly the resolved activity by package and class name as a
     * plain-text send. It reads ri.activityInfo, so ri must not be null here. The message
     * arguments are left for subclasses to add.
     */
    public Intent createIntent(ResolveInfo ri, Context context, String appName, String message, String phoneNumber, String emailAddress) {
        final Intent intent = new Intent();
        intent.setPackage(ri.activityInfo.packageName);
        intent.setComponent(new ComponentName(ri.activityInfo.packageName,ri.activityInfo.name));
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        return intent;
    }

    public static class MMSInviteStrategy extends InviteStrategy {

        MMSInviteStrategy() {
        }

        @Override
        public boolean isCompatibleApp(String packageName) {
            // For example, "com.android.mms" contains "mms" and matches; the test is
            // case-sensitive.
            return packageName.contains("mms");
        }

        @Override
        public Intent createIntent(ResolveInfo ri, Context context, String appName, String message,
                                   String phoneNumber, String emailAddress) {
            // The phone number goes into an sms: URI opened with ACTION_VIEW, so ri is ignored.
            // The intent goes to whatever handles that URI, with the text carried in the sms_body
            // extra.
            Uri uri = Uri.parse("sms:" + phoneNumber);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            String body = String.format(context.getResources().getString(R.string.dgts__invite_sms), message, appName, context.getPackageName());
            it.putExtra("sms_body", body);
            return it;
        }
    }

    static class EmailInviteStrategy extends InviteStrategy {

        @Override
        public boolean isCompatibleApp(String packageName) {
            // Either string matching anywhere in the name is enough, so any package containing one
            // of them also qualifies.
            return packageName.contains("android.email") || packageName.contains("com.google.android.gm");
        }

        @Override
        public Intent createIntent(ResolveInfo ri, Context context, String appName, String message,
                                   String phoneNumber, String emailAddress) {
            String body = String.format(context.getResources().getString(R.string.dgts__invite_sms), message, appName, context.getPackageName());
            // The subject comes from dgts__invite_to_appname formatted with only the app name, the
            // same string the chooser uses as its title.
            String subject = String.format(context.getResources().getString(R.string.dgts__invite_to_appname), appName);
            final Intent intent = super.createIntent(ri, context, appName, message, phoneNumber, emailAddress);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // EXTRA_EMAIL expects an array of recipients; here it holds just the one given
            // address.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddress});
            // This is set after super so it replaces the base text/plain type and marks the intent
            // as email content.
            intent.setType("message/rfc822");
            return intent;
        }
    }


    static class WhatsappInviteStrategy extends InviteStrategy {

        @Override
        public boolean isCompatibleApp(String packageName) {
            return packageName.contains("com.whatsapp");
        }

        @Override
        public Intent createIntent(ResolveInfo ri, Context context, String appName, String message,
                                   String phoneNumber, String emailAddress) {
            String body = String.format(context.getResources().getString(R.string.dgts__invite_sms), message, appName, context.getPackageName());
            // The intent is built from scratch rather than from super, so ri is ignored. It is
            // bound to the package but not to a specific component.
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.setPackage("com.whatsapp");
            intent.setType("text/plain");
            return intent;
        }
    }

    static class TwitterInviteStrategy extends InviteStrategy {

        @Override
        public boolean isCompatibleApp(String packageName) {
            return packageName.contains("twitter");
        }


        @Override
        public Intent createIntent(ResolveInfo ri, Context context, String appName, String message,
                                   String phoneNumber, String emailAddress) {
            final Intent intent = super.createIntent(ri, context, appName, message, phoneNumber, emailAddress);
            // Only this fixed text is sent; the message, app name and contact details are not
            // included.
            intent.putExtra(Intent.EXTRA_TEXT, "Share on Twitter");
            return intent;
        }
    }

}
