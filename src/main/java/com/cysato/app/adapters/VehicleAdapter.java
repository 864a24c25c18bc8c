/*
 * Renders one picker row per BaseVehicle in the shared item_vehicle layout. A Vehicle shows its
 * name with a profile icon, and a VehicleOption shows its text with a plus icon. Because both
 * kinds use one layout, any recycled row can take either kind.
 */
package com.cysato.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysato.app.R;
import com.cysato.app.datatypes.BaseVehicle;
import com.cysato.app.datatypes.Vehicle;
import com.cysato.app.datatypes.VehicleOption;

import java.util.List;

public class VehicleAdapter  extends ArrayAdapter<BaseVehicle> {

    public VehicleAdapter(Context context, List<BaseVehicle> objects) {
        super(context, R.layout.item_vehicle, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are reused, so the branches below set both text and icon on every call, not only
        // after inflation.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_vehicle, null);
        }

        // Each instanceof test reads the item at this position from the list given to the
        // constructor and casts it to the matching subtype.
        if(getItem(position) instanceof Vehicle) {
            Vehicle vehItem = (Vehicle) getItem(position);

            TextView vehicleName = (TextView) convertView.findViewById(R.id.vehicle_name);
            vehicleName.setText(vehItem.name);

            ImageView vehicleIcon = (ImageView) convertView.findViewById(R.id.vehicle_icon);
            vehicleIcon.setImageResource(R.drawable.ic_profile);
        }

        if(getItem(position) instanceof VehicleOption) {
            VehicleOption vehItem = (VehicleOption) getItem(position);

            TextView vehicleText = (TextView) convertView.findViewById(R.id.vehicle_name);
            vehicleText.setText(vehItem.text);

            ImageView vehicleIcon = (ImageView) convertView.findViewById(R.id.vehicle_icon);
            vehicleIcon.setImageResource(R.drawable.ic_plus);
        }

        return convertView;
    }
}
