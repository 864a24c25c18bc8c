/*
 * Opens the system chooser for sending an invite. show finds every activity that accepts a
 * plain-text ACTION_SEND and asks each registered strategy whether it handles that app's package.
 * Each match is wrapped with the app's own label and icon. These labeled intents become the
 * chooser's initial entries, shown alongside the targets for the default strategy's intent. The
 * constructor registers only the email strategy, so other apps appear only through the default
 * intent.
 */
package com.digits.sdk.android.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;

import com.digits.sdk.android.R;

import java.util.ArrayList;
import java.util.List;

public class InviteStrategyChooser {
    final String appname;
    final Context context;
    /**
     * Strategies checked against every resolved app. The list is mutable and package-visible, so
     * more can be added after construction.
     */
    List<InviteStrategy> inviteStrategies;
    InviteStrategy defaultStrategy;


    public InviteStrategyChooser(Context context, String appName, InviteStrategy defaultInviteStrategy) {
        this.context = context;
        this.appname = appName;
        this.defaultStrategy = defaultInviteStrategy;
        inviteStrategies = new ArrayList<>();
        inviteStrategies.add(InviteStrategy.emailInviteStrategy);
    }

    public void show(final String message, final String phoneNumber, final String emailAddress) {
        String chooser_string = String.format(context.getResources().getString(R.string.dgts__invite_to_appname), appname);

        final PackageManager pm = context.getPackageManager();
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // Candidate apps are those that accept a plain-text send. Apps that match no strategy add
        // nothing to the extra list.
        final List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        final List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        for (int i = 0; i < resInfo.size(); i++) {
            final ResolveInfo ri =  resInfo.get(i);
            // An app that matches several strategies gets one entry per match. Entries follow the
            // resolution order first, then the list order.
            for (InviteStrategy inviteStrategy : inviteStrategies){
                final String packageName = ri.activityInfo.packageName;
                if (inviteStrategy.isCompatibleApp(packageName)){

                    final Intent intent = inviteStrategy.createIntent(ri, context, appname, message, phoneNumber, emailAddress);
                    intentList.add(createLabeledIntent(pm, ri, packageName, intent));

                }
            }


        }

        final LabeledIntent [] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        final Intent openInChooser = createIntentChooser(message, phoneNumber, emailAddress, chooser_string);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        context.startActivity(openInChooser);
    }

    public Intent createIntentChooser(String message, String phoneNumber, String emailAddress, String chooser_string) {
        // ri is passed as null, so the default strategy must build its intent without it, as the
        // MMS and WhatsApp-package strategies do; the base and email intents read ri.
        return Intent.createChooser(defaultStrategy.createIntent(null, context, appname, message, phoneNumber, emailAddress), chooser_string);
    }

    @NonNull public LabeledIntent createLabeledIntent(PackageManager pm, ResolveInfo ri, String packageName, Intent intent) {
        // The entry is shown under the resolved app's label and icon, with packageName as the
        // source package for that icon.
        return new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon);
    }



}
