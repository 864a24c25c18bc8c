// Stand-in for Digits' cursor adapter base (not served): a CursorAdapter over a
// DigitsContactsCursor.
package com.digits.sdk.android;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

public abstract class DigitsCursorAdapter extends CursorAdapter {
    public DigitsCursorAdapter(Context context, DigitsContactsCursor cursor, int flags) {
        super(context, cursor, flags);
    }

    public abstract View newView(Context context, DigitsContactsCursor cursor, ViewGroup parent);

    public abstract void bindView(View view, Context context, DigitsContactsCursor cursor);

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newView(context, (DigitsContactsCursor) cursor, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindView(view, context, (DigitsContactsCursor) cursor);
    }
}
