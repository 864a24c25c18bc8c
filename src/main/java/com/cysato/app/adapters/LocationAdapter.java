/*
 * Lists saved locations in a RecyclerView, newest first. The constructor sorts the list once.
 * onCreateViewHolder inflates a row and LocationHolder caches its three text views.
 * onBindViewHolder fills them with the address, a formatted time and the row position.
 */
package com.cysato.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysato.app.R;
import com.cysato.app.datatypes.SavedLocation;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationHolder> {
    private List<SavedLocation> items;
    private Context context;

    public LocationAdapter(Context context, List<SavedLocation> items) {
        this.items = sortList(items);
        this.context = context;
    }

    /**
     * Sorts the passed list in place and returns that same list, so the caller's list is reordered
     * too. The compare arguments are swapped, giving descending order: timestamps 100 and 200 come
     * out as 200, then 100.
     */
    private List<SavedLocation> sortList(List<SavedLocation> items) {
        Collections.sort(items, new Comparator<SavedLocation>(){
            public int compare(SavedLocation a, SavedLocation b){
                return Long.compare(b.timestamp, a.timestamp);
            }
        });

        return  items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LocationHolder holder, int i) {
        SavedLocation location = items.get(i);
        // A null or empty address shows the unknown-location string instead.
        boolean isAddressEmpty = location.address == null || location.address.isEmpty();

        holder.addressTxt.setText(isAddressEmpty ? context.getString(R.string.unknown_location) : location.address);

        // The timestamp is read as milliseconds since the epoch. The pattern gives month/day/year
        // with a 12-hour clock and an AM/PM marker.
        Date date = new Date(location.timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.UK);
        holder.dateTxt.setText(sdf.format(date));
        // Shows the zero-based position in the sorted list, not a stored id.
        holder.idTxt.setText(String.valueOf(i));
    }

    @Override
    public LocationHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_location, viewGroup, false);

        return new LocationHolder(v);
    }

    static class LocationHolder extends RecyclerView.ViewHolder {
        TextView addressTxt, dateTxt, idTxt;

        LocationHolder(View v) {
            super(v);
            addressTxt = (TextView) v.findViewById(R.id.address_txt);
            dateTxt = (TextView) v.findViewById(R.id.date_txt);
            idTxt = (TextView) v.findViewById(R.id.id_txt);
        }
    }
}
