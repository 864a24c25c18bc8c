// Stand-in for the Google Maps MapFragment (Google Play services, not served): a framework
// fragment showing the plain map view.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final MapHost host = new MapHost();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return host.createView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        host.viewCreated();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        host.getMapAsync(callback);
    }
}
