/*
 * Shows contacts in a list with a case-insensitive name filter and a share badge on each row. The
 * adapter keeps its own filtered copy, sortedContacts, which loadData builds from contacts.
 * getCount, getItem and getView read that copy, not the list handed to ArrayAdapter. setFilter,
 * updateList and notifyDataSetChanged each end by clearing and rebuilding the copy before the list
 * redraws.
 */
package com.cysato.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysato.app.R;
import com.cysato.app.datatypes.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends ArrayAdapter<Contact> {
        private Context context;
        /**
         * Source list; sortedContacts holds only the entries of it that pass the filter, in the
         * same order.
         */
        private List<Contact> contacts;
        private List<Contact> sortedContacts = new ArrayList<>();
        /**
         * Null means no filtering, so every contact is copied.
         */
        private String filter = null;

        public ContactsAdapter(Context context, List<Contact> list) {
            super(context, 0, list);
            this.context = context;
            this.contacts = list;
            loadData();
        }

        public void setFilter(String filter) {
            this.filter = filter;
            sortedContacts.clear();
            loadData();
            notifyDataSetChanged();
        }

        /**
         * The entries loadData appends here are cleared and rebuilt by notifyDataSetChanged, which
         * leaves exactly one copy of each match.
         */
        public void updateList(List<Contact> list) {
            this.contacts = list;
            loadData();
            notifyDataSetChanged();
        }

    @Override
    public void notifyDataSetChanged() {
        // Clearing first is needed because loadData only appends; without it each refresh would
        // duplicate rows.
        sortedContacts.clear();
        loadData();
        super.notifyDataSetChanged();
    }

    /**
     * Appends matches without clearing, so callers clear sortedContacts first. Both sides are
     * lowercased, so a filter of "AN" keeps "Joanna".
     */
    private void loadData() {
                for(Contact item : contacts){
                    if(filter != null) {
                        if (item.name.toLowerCase().contains(filter.toLowerCase())) {
                            sortedContacts.add(item);
                        }
                    }else{
                        sortedContacts.add(item);
                    }
                }
        }

        @Override
        public int getCount() {
            return sortedContacts.size();
        }

        @Override
        public Contact getItem(int position) {
            return sortedContacts.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Contact contact = sortedContacts.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_contact_item, parent, false);
            }

            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            TextView tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
            TextView tvShared = (TextView) convertView.findViewById(R.id.tvShare);

            tvName.setText(contact.name);
            tvPhone.setText(contact.number);

            // Owner rows hide the badge with INVISIBLE, which keeps its space. Other rows get
            // either the shared or the share label with its matching background. Both are set on
            // every bind because rows are recycled.
            if(contact.owner) {
                tvShared.setVisibility(View.INVISIBLE);
            }else{
                tvShared.setVisibility(View.VISIBLE);

                if(contact.shared) {
                    tvShared.setText(context.getString(R.string.shared));
                    tvShared.setBackgroundResource(R.drawable.rounded_corner_shared);
                }else{
                    tvShared.setText(context.getString(R.string.share));
                    tvShared.setBackgroundResource(R.drawable.rounded_corner_share);
                }
            }

            return convertView;
        }
    }
