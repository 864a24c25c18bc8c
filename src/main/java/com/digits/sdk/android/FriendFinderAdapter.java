/*
 * List adapter over a contacts cursor that renders each row as a name, a phone number and a
 * two-state invite button. The row at position 0 also gets a section header inflated into it.
 * newView builds a row and caches its views in an InvitesViewHolder, which is stored as the tag of
 * both the row and the button. bindView copies cursor columns into that holder, and onClick later
 * reads them back from the clicked button's tag. A click marks the button finished, records an
 * event, fetches the contact's email asynchronously to show the chosen invite strategy, and
 * notifies the InviteActionCallback.
 */
package com.digits.sdk.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.digits.sdk.android.events.InviteClickedOnFindFriendScreenDetails;
import com.digits.sdk.android.internal.InviteStrategyChooser;
import com.digits.sdk.android.internal.StateButton;
import com.digits.sdk.android.internal.ThemeUtils;
import com.digits.sdk.android.models.Invite;

class FriendFinderAdapter extends DigitsCursorAdapter implements View.OnClickListener{
    /**
     * Only two view types exist, header and plain row, so the list recycles header rows only for
     * position 0.
     */
    private final static int ITEM_VIEW_TYPE_OUTOFAPP_HEADER = 0;
    private final static int ITEM_VIEW_TYPE_OUTOFAPP = 1;
    /**
     * Evaluates to 2, matching the highest type constant plus one, as getViewTypeCount requires.
     */
    private final static int ITEM_VIEW_TYPE_COUNT =
            ITEM_VIEW_TYPE_OUTOFAPP + 1;

    final Context context;
    final InviteActionCallback inviteActionCallback;
    final DigitsEventCollector digitsEventCollector;
    final int headerBackgroundColor;
    final int headerTextColor;
    final String appname;
    final InviteStrategyChooser inviteStrategyChooser;
    final String actionButtonInviteText;
    final String actionButtonAlreadyInvitedText;

    public FriendFinderAdapter(Context context, DigitsContactsCursor inviteCursor,
                               int accentColor, String appName,
                               InviteStrategyChooser inviteStrategyChooser,
                               InviteActionCallback inviteActionCallback,
                               DigitsEventCollector digitsEventCollector) {
        super(context, inviteCursor, 0);
        this.context = context;
        this.inviteActionCallback = inviteActionCallback;
        this.digitsEventCollector = digitsEventCollector;

        // The accent is combined with white when it is light and with black when it is dark. The
        // factor is 0.7 for the header background and 0.9 for the header text.
        if (ThemeUtils.isLightColor(accentColor)) {
            headerBackgroundColor = ThemeUtils.calculateOpacityTransform(0.7, Color.WHITE,
                    accentColor);
            headerTextColor = ThemeUtils.calculateOpacityTransform(0.9, Color.BLACK,
                    accentColor);
        } else {
            headerBackgroundColor = ThemeUtils.calculateOpacityTransform(0.7, Color.BLACK,
                    accentColor);
            headerTextColor = ThemeUtils.calculateOpacityTransform(0.9, Color.WHITE,
                    accentColor);
        }
        appname = appName;
        this.inviteStrategyChooser = inviteStrategyChooser;

        // These are the button labels for the not-yet-invited and already-invited states, applied
        // to each new row in newView.
        this.actionButtonInviteText =
                "+ " + context.getString(R.string.dgts__invite_pre);
        this.actionButtonAlreadyInvitedText =
                "+ " + context.getString(R.string.dgts__invite_post);
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // this view type will be used to decide if a layout view is a section separator
        final int viewType;

        if (position == 0) {
            viewType = ITEM_VIEW_TYPE_OUTOFAPP_HEADER;
        } else {
            viewType = ITEM_VIEW_TYPE_OUTOFAPP;
        }

        return viewType;
    }

    @Override
    public void bindView(View view, Context context, DigitsContactsCursor cursor) {
        InvitesViewHolder invitesViewHolder = (InvitesViewHolder) view.getTag();

        // The buffers are created for each bind. sizeCopied limits the displayed text to the
        // characters actually copied from the cursor.
        CharArrayBuffer nameCallArrayBuffer = new CharArrayBuffer(128);
        CharArrayBuffer phoneNumberCallArrayBuffer = new CharArrayBuffer(128);

        cursor.copyStringToBuffer(cursor.getColumnIndex(DigitsContactsCursor.NAME_FIELD),
                nameCallArrayBuffer);

        cursor.copyStringToBuffer(cursor.getColumnIndex(DigitsContactsCursor.PHONE_NUMBER_FIELD),
                phoneNumberCallArrayBuffer);

        // The contact id goes into the holder's own buffer so onClick can read it from the
        // button's tag without the cursor, which has moved on by then.
        cursor.copyStringToBuffer(cursor.getColumnIndex("contact_id"),
                invitesViewHolder.contactIdBuffer);

        invitesViewHolder.displayName.setText(nameCallArrayBuffer.data, 0,
                nameCallArrayBuffer.sizeCopied);
        invitesViewHolder.phoneNumber.setText(phoneNumberCallArrayBuffer.data, 0,
                phoneNumberCallArrayBuffer.sizeCopied);

        // Rows whose invite status is PENDING show the finished state and all other rows show the
        // start state. Setting both cases resets recycled rows.
        if (isPendingInvite(cursor)) {
            invitesViewHolder.stateButton.showFinish();
        } else {
            invitesViewHolder.stateButton.showStart();
        }
    }

    @Override
    public View newView(Context context, DigitsContactsCursor cursor, ViewGroup parent) {
        // The type comes from the cursor position, so only the row built for position 0 receives
        // the header.
        int type = getItemViewType(cursor.getPosition());

        ViewGroup view =
                (ViewGroup) LayoutInflater.from(context)
                        .inflate(R.layout.dgts__invite_row, parent, false);

        // The header is added as an extra child of the row layout rather than as a separate list
        // item, so position 0 is still a contact row.
        if (type == ITEM_VIEW_TYPE_OUTOFAPP_HEADER) {
            TextView sectionHeader =
                    createSectionHeader(R.string.dgts__invite_to_appname, appname);
            view.addView(sectionHeader, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        InvitesViewHolder invitesViewHolder = new InvitesViewHolder();
        invitesViewHolder.displayName =
                (TextView) view.findViewById(R.id.dgts__invite_display_name);
        invitesViewHolder.phoneNumber =
                (TextView) view.findViewById(R.id.dgts__invite_phone_number);
        invitesViewHolder.stateButton =
                (StateButton) view.findViewById(R.id.dgts__action);
        // The holder is also tagged on the button because onClick receives the button view, not
        // the row.
        invitesViewHolder.stateButton.setTag(invitesViewHolder);
        view.setTag(invitesViewHolder);
        // The middle state gets empty text.
        invitesViewHolder.stateButton.setStatesText(
                actionButtonInviteText,
                "",
                actionButtonAlreadyInvitedText);
        invitesViewHolder.stateButton.setOnClickListener(this);
        return view;
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onClick(View view) {
        // Only clicks from the action button are handled. Any other view passed here is ignored.
        if (view.getId() == R.id.dgts__action) {
            digitsEventCollector.inviteClickedOnFindFriendScreen(
                    new InviteClickedOnFindFriendScreenDetails());
            InvitesViewHolder holder = (InvitesViewHolder) view.getTag();

            // The id is rebuilt from the copied characters only. For example, id "42" gives
            // sizeCopied 2, and data[0..2) becomes "42".
            final String contactId = new String(holder.contactIdBuffer.data, 0,
                    holder.contactIdBuffer.sizeCopied);

            final String displayName = holder.displayName.getText().toString();
            final String phoneNumber = holder.phoneNumber.getText().toString();

            // The button switches to finished at once, before the email lookup or any server call
            // completes.
            holder.stateButton.showFinish();

            FetchEmailAddressTask.FetchEmailAddressTaskCallback callback =
                    new FetchEmailAddressTask.FetchEmailAddressTaskCallback() {
                @Override
                public void success(String emailAddress) {
                    inviteStrategyChooser.show(displayName, phoneNumber, emailAddress);
                }
            };
            // Task creation goes through createNewTask, which a subclass can override to supply
            // another task.
            FetchEmailAddressTask fetchEmailAddressTask = createNewTask(context, callback);

            // The invite strategy is shown only when the email callback reports success, while the
            // invite callback below runs right away.
            fetchEmailAddressTask.execute(contactId);
            inviteActionCallback.onInvite(contactId, displayName, phoneNumber);
        }
    }

    FetchEmailAddressTask createNewTask(Context context,
            FetchEmailAddressTask.FetchEmailAddressTaskCallback callback) {
        return new FetchEmailAddressTask(context, callback);
    }

    @SuppressLint("InflateParams")
    TextView createSectionHeader(int stringResourceId, String appname) {
        // The resource string is formatted with the app name, which fills its format argument.
        final String headerText = String.format(context.getResources().getString(stringResourceId),
                appname);

        LayoutInflater vi = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        TextView sectionHeader = (TextView) vi.inflate(R.layout.dgts__invite_row_separator, null);
        sectionHeader.setBackgroundColor(headerBackgroundColor);
        sectionHeader.setTextColor(headerTextColor);
        sectionHeader.setText(headerText);

        return sectionHeader;
    }

    /**
     * A null cursor or a null status counts as not pending.
     */
    private boolean isPendingInvite(DigitsContactsCursor cursor) {
        return cursor != null && cursor.getInviteStatus() != null
                && cursor.getInviteStatus().equals(Invite.Status.PENDING);
    }

    public static class InvitesViewHolder {
        public TextView displayName;
        public TextView phoneNumber;
        public StateButton stateButton;
        public CharArrayBuffer contactIdBuffer = new CharArrayBuffer(128);
    }
}
