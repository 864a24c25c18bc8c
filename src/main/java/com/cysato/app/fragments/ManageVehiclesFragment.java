/*
 * Shows the user's cars as a list that ends with an "add car" row, and lets the user add, rename
 * or delete cars through dialogs that pass the work to a ManageVehiclesPresenter. The presenter is
 * attached in onStart and detached in onStop, and sends car snapshots back through dataReceived
 * and dataUpdated. The first of these builds the row list and adapter, and later ones refill that
 * same list in place. onStop dismisses any open dialog and drops the held snapshots, so the next
 * start rebuilds everything. Progress display is handed to the hosting MainActivity.
 */
package com.cysato.app.fragments;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cysato.app.R;
import com.cysato.app.activities.MainActivity;
import com.cysato.app.adapters.VehicleAdapter;
import com.cysato.app.core.Ref;
import com.cysato.app.datatypes.BaseVehicle;
import com.cysato.app.datatypes.Location;
import com.cysato.app.datatypes.Vehicle;
import com.cysato.app.datatypes.VehicleOption;
import com.cysato.app.interfaces.view.ManageVehiclesView;
import com.cysato.app.presenters.ManageVehiclesPresenter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_manage_vehicles)
public class ManageVehiclesFragment extends Fragment implements ManageVehiclesView {
    @ViewById(R.id.ad)
    protected AdView ad;
    @ViewById(R.id.vehicles_list)
    protected ListView vehiclesList;

    private ManageVehiclesPresenter mPresenter;
    /**
     * The adapter holds this same list object, so refills must mutate it in place rather than
     * replace it. Once built, it always ends with a single VehicleOption row.
     */
    private List<BaseVehicle> vehicles;
    private VehicleAdapter adapter;
    /**
     * Holds whichever add or rename dialog was created most recently, so onStop can dismiss it.
     */
    private AlertDialog carNameDialog;
    private SweetAlertDialog deleteCarDialog;
    /**
     * Null until the first dataReceived and again after onStop. Null here means the next delivery
     * is treated as the first.
     */
    private List<DataSnapshot> mUserCarList;

    @SuppressWarnings("unused")
    private GestureDetector gestureDetector;

    /**
     * Runs once the views are injected, so ad and vehiclesList are non-null here. It also runs
     * before onStart, so mPresenter already exists when attachView is called.
     */
    @AfterViews
    protected void init() {
        mPresenter = new ManageVehiclesPresenter();

        gestureDetector = new GestureDetector(this.getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        ad.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with detachView in onStop, so the presenter holds this view only between start
        // and stop.
        mPresenter.attachView(this);
    }

    @Override
    public void onStop() {
        // The view is detached before dialogs are dismissed and state is cleared.
        mPresenter.detachView();

        if (carNameDialog != null) {
            carNameDialog.dismiss();
        }

        if (deleteCarDialog != null) {
            deleteCarDialog.dismiss();
        }

        // Nulling the snapshot list makes the next dataReceived after a restart build a fresh list
        // and adapter instead of being ignored.
        resetView();

        super.onStop();
    }

    /**
     * Builds a new row list from the snapshots: each snapshot's "name" and "owner" children are
     * cast to String, and its key becomes the Vehicle key. For example, two snapshots give three
     * rows: two Vehicles, then the add-car option.
     */
    private void gotFirebaseVehiclesData() {
        vehicles = new ArrayList<>();

        for (DataSnapshot vehicle : mUserCarList) {
            vehicles.add(new Vehicle((String) vehicle.child("name").getValue(),
                    (String) vehicle.child("owner").getValue(),
                    vehicle.getKey()));
        }

        // Appended last so the add-car row always sits at the bottom.
        vehicles.add(new VehicleOption(getString(R.string.add_car)));

        initList();

    }

    /**
     * Needs initList to have run already, because it notifies the existing adapter. It clears and
     * refills the list the adapter already holds rather than creating a new one.
     */
    private void updateVehiclesData() {
        vehicles.clear();

        for (DataSnapshot vehicle : mUserCarList) {
            vehicles.add(new Vehicle((String) vehicle.child("name").getValue(),
                    (String) vehicle.child("owner").getValue(),
                    vehicle.getKey()));
        }

        vehicles.add(new VehicleOption(getString(R.string.add_car)));

        // Without this notification the ListView would keep drawing the old rows.
        adapter.notifyDataSetChanged();
    }

    private void initList() {

        // The adapter wraps the vehicles list directly, and positions in the click listener index
        // into that same list.
        adapter = new VehicleAdapter(this.getActivity(), vehicles);

        vehiclesList.setAdapter(adapter);

        vehiclesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Rows are routed by type: a car opens a popup menu anchored on the tapped row,
                // and the add-car option opens the add dialog. Any other BaseVehicle subtype does
                // nothing.
                if (vehicles.get(position) instanceof Vehicle) {
                    //noinspection UnnecessaryLocalVariable
                    final Vehicle selected = (Vehicle) vehicles.get(position);

                    showMenu(view, selected);
                }

                if (vehicles.get(position) instanceof VehicleOption) {
                    addCarClicked();
                }

            }
        });
    }

    /**
     * Returning true from the menu listener marks delete or rename as handled. Any other item
     * returns false.
     */
    private void showMenu(View view, final Vehicle selected) {

        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.FullTheme);
        final PopupMenu popupMenu = new PopupMenu(ctw, view);
        popupMenu.inflate(R.menu.menu_vehicle);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean action;
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        action = true;
                        showDeleteDialog(selected);
                        break;
                    case R.id.menu_rename:
                        action = true;
                        showRenameCarDialog(selected);
                        break;
                    default:
                        action = false;
                }
                return action;
            }
        });
        popupMenu.show();
    }

    /**
     * The positive button gets a null listener at build time, and its real click handler is
     * attached in onShow. This replaces the dialog's default handling, which would close the
     * dialog on every click, so the dialog stays open when the name is empty. setCancelable(false)
     * means only the two buttons can close it.
     */
    private void addCarClicked() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater li = LayoutInflater.from(ctw);
        View mView = li.inflate(R.layout.car_input_dialog_box, null);

        final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ctw);

        alertDialogBuilderUserInput.setView(mView);
        final EditText userInputDialogEditText = (EditText) mView.findViewById(R.id.userInputDialog);

        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_add_car_add), null)
                .setNegativeButton(getString(R.string.dialog_add_car_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        carNameDialog = alertDialogBuilderUserInput.create();

        carNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String carName = userInputDialogEditText.getText().toString();
                        // Only a zero-length name is rejected. A name made only of spaces is
                        // passed on as it is.
                        if (carName.isEmpty()) {
                            userInputDialogEditText.setError(getString(R.string.add_car_error));
                        } else {
                            addCar(carName);
                            // The dialog is dismissed only after the add request is handed to the
                            // presenter.
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        carNameDialog.show();
    }

    private void addCar(String carName) {
        mPresenter.addCarToFirebase(carName);
    }

    /**
     * Uses the same keep-open-until-valid button pattern as the add dialog. The shared layout's
     * title is replaced, and the field is pre-filled with the car's current name.
     */
    private void showRenameCarDialog(final Vehicle vehicle) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater li = LayoutInflater.from(ctw);
        View mView = li.inflate(R.layout.car_input_dialog_box, null);

        final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ctw);

        alertDialogBuilderUserInput.setView(mView);
        final EditText userInputDialogEditText = (EditText) mView.findViewById(R.id.userInputDialog);
        userInputDialogEditText.setText(vehicle.name);

        TextView title = (TextView) mView.findViewById(R.id.dialogTitle);
        title.setText(getString(R.string.dialog_rename_car_title));

        userInputDialogEditText.setText(vehicle.name);

        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_rename_car_rename), null)
                .setNegativeButton(getString(R.string.dialog_rename_car_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        carNameDialog = alertDialogBuilderUserInput.create();

        carNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String carName = userInputDialogEditText.getText().toString();
                        if (carName.isEmpty()) {
                            userInputDialogEditText.setError(getString(R.string.add_car_error));
                        } else {
                            // The car is identified to the presenter by its key, so changing the
                            // name does not affect which record is updated.
                            renameCar(vehicle, carName);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        carNameDialog.show();
    }

    private void renameCar(Vehicle vehicle, String newName) {
        mPresenter.renameCarInFirebase(vehicle.key, newName);
    }

    /**
     * A car owned by Ref.NAME may be deleted only if Ref.NAME owns at least two cars in the list.
     * Cars owned by someone else skip the count and go straight to confirmation. For example, with
     * one own car and one car owned by another user, carCounter is 1, so the toast is shown and
     * nothing is deleted.
     */
    private void showDeleteDialog(final Vehicle vehicle) {
        //====================================================
        //CHECK CAR BELONGS TO USER AND ISN'T THE LAST CAR

        if (vehicle.owner.equals(Ref.NAME)) {
            //Car belongs to this user so check if they have at least two cars

            int carCounter = 0;

            // Only Vehicle rows are counted, so the add-car option row never adds to the total.
            for (BaseVehicle carInList : vehicles) {
                if (carInList instanceof Vehicle) {
                    Vehicle newCar = (Vehicle) carInList;

                    if (newCar.owner.equals(Ref.NAME)) {
                        carCounter++;
                    }
                }
            }

            if (carCounter < 2) {
                Toast.makeText(getContext(), getString(R.string.cant_delete_last_car_toast), Toast.LENGTH_LONG).show();
                return;
            }
        }

        //====================================================
        //SHOW ALERT CONFIRMING DELETION

        deleteCarDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.dialog_delete_car_title))
                .setContentText(getString(R.string.dialog_delete_car_content))
                .setConfirmText(getString(R.string.dialog_delete_car_delete))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @SuppressWarnings("unused")
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Deletion is requested by key before the dialog animates away. The list
                        // itself changes only when the presenter later calls dataUpdated.
                        deleteCar(vehicle);
                        sDialog.dismissWithAnimation();
                    }
                });
        // The dialog is kept in deleteCarDialog so onStop can dismiss it.
        deleteCarDialog.show();
    }

    private void deleteCar(final Vehicle vehicle) {
        mPresenter.deleteCar(vehicle.key);
    }

    @Override
    public void showProgressDialog() {
        // The cast requires the host activity to be a MainActivity. Any other host throws
        // ClassCastException here and in dismissProgressDialog.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.showProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.dismissProgressDialog();
    }

    /**
     * Only the snapshot list is used here, and the active car key, parking location and car mode
     * are ignored. The list reference is stored, not copied, which is what lets dataUpdated
     * compare by identity.
     */
    @Override
    public void dataReceived(LinkedList<DataSnapshot> userCarList, String userActiveCarKey,
                             Location lastParkingLocation, int carMode) {

        //only set up and populate data the first time it is received. All other updates come through "updated"
        if (mUserCarList == null) {
            mUserCarList = userCarList;
            gotFirebaseVehiclesData();
        }
    }

    /**
     * The comparison checks for the same object, not equal contents. A list that has been mutated
     * in place and passed again is therefore treated as unchanged, and no refresh happens.
     */
    @Override
    public void dataUpdated(LinkedList<DataSnapshot> userCarList, String userActiveCarKey,
                            Location lastParkingLocation, int carMode) {

        // Takes the new list unless it is the very list already held. If nothing has arrived yet,
        // mUserCarList is null and updateVehiclesData runs, clearing a null vehicles list.
        if (!((mUserCarList != null) && (mUserCarList == userCarList))) {
            mUserCarList = userCarList;
            updateVehiclesData();
        }
    }

    /**
     * Only the snapshot list is cleared. The vehicles list and adapter stay in place until the
     * next first delivery replaces them.
     */
    private void resetView() {
        mUserCarList = null;
    }
}
