/*
 * Tracks the signed-in user's active car in Firebase Realtime Database and reports its parking
 * state to registered DataObtainedCallback subscribers. Startup reads users/<Ref.NAME>/active
 * once, and if no usable key is stored it picks an owned car from the user's vehicle list.
 * initListenersForUser then attaches live listeners for the active key, the vehicle list, the last
 * parking spot, the driver and the car's user entry. Each listener fills shared fields and calls
 * checkIfDataObtained, which sends dataReceived once all five inputs are present and dataUpdated
 * after that. A change of active car detaches the listeners and restarts the startup read, while
 * the write methods change the database and leave state refresh to those listeners.
 */
package com.cysato.app.models.managers.impl;

import android.util.Log;

import com.cysato.app.core.Cons;
import com.cysato.app.core.Ref;
import com.cysato.app.datatypes.Contact;
import com.cysato.app.datatypes.Location;
import com.cysato.app.datatypes.SavedLocation;
import com.cysato.app.interfaces.callbacks.DataObtainedCallback;
import com.cysato.app.interfaces.callbacks.FirebaseCallback;
import com.cysato.app.models.managers.interfaces.ParkingManager;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.LocationCallback;
import com.firebase.geofire.core.GeoHash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ParkingManagerImpl implements ParkingManager {
	private static final String TAG = "ParkingManagerImpl";
	/**
	 * Child snapshots of users/<Ref.NAME>/vehicles, rebuilt on every list event; null until the
	 * first list event and again after a reset.
	 */
	private LinkedList<DataSnapshot> mUserCarList;
	private Location mLastParkingLocation;
	private String mUserActiveCarKey;
	private String mCurrentCarDriver;
	/**
	 * Snapshot of the active car's whole entry under users/<Ref.NAME>/vehicles, including its
	 * sharers map.
	 */
	private DataSnapshot mUserCarShare;
	/**
	 * Set once the driver listener and the parking listener have each delivered a value, even a
	 * null one; handleCarStateUpdate computes nothing until both are true.
	 */
	private boolean mCarDriverObtained;
	private boolean mLocationObtained;
	/**
	 * Switches checkIfDataObtained from the one-time dataReceived call to repeated dataUpdated
	 * calls.
	 */
	private boolean mDataObtained;
	/**
	 * Last mode computed by handleCarStateUpdate, used to drop events that would produce the same
	 * mode again.
	 */
	private int mCarMode;

	private DatabaseReference mLastCarParkRef;
	private DatabaseReference mCarDriverRef;
	private LinkedList<DataObtainedCallback> mDataObtainedCallbackList;
	private DatabaseReference mUserActiveCarRef;
	private DatabaseReference mUserCarListRef;
	private ValueEventListener mParkingEventListener;
	private ValueEventListener mUserActiveCarListener;
	private ValueEventListener mUserCarListListener;
	private ValueEventListener mCarDriverListener;
	private ValueEventListener mUserSharesListener;

	private DatabaseReference mUserSharesRef;

	public ParkingManagerImpl() {
		mDataObtainedCallbackList = new LinkedList<>();
		// The callback list must exist before prepareUserData iterates it; at construction it is
		// empty, so no requestingData call goes out.
		prepareUserData();
	}

	private void prepareUserData() {
		for (DataObtainedCallback callback : mDataObtainedCallbackList) {
			callback.requestingData();
		}
		mUserActiveCarRef = FirebaseDatabase.getInstance().getReference("users").child(Ref.NAME).child("active");
		mUserActiveCarRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// Removing the listener inside its first callback turns this into a one-shot read,
				// since Firebase delivers the current value right after attach.
				mUserActiveCarRef.removeEventListener(this);
				String activeCarKey = (String) dataSnapshot.getValue();
				// An empty string or the literal text "null" is treated like a missing key, so the
				// user gets a car chosen from the vehicle list.
				if(activeCarKey != null && !(activeCarKey.isEmpty() || activeCarKey.equals("null"))) {
					// updateActiveCar must run first because initListenersForUser builds every
					// path from mUserActiveCarKey.
					updateActiveCar(activeCarKey);
					initListenersForUser();
				} else {
					getNewActiveCar();
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				Log.e(TAG, databaseError.toString());
			}
		});
	}

	private void initListenersForUser() {
		FirebaseDatabase db = FirebaseDatabase.getInstance();
		mLastCarParkRef = db.getReference("last-car-park").child(mUserActiveCarKey);
		mUserActiveCarRef = db.getReference("users").child(Ref.NAME).child("active");
		mUserCarListRef = db.getReference("users").child(Ref.NAME).child("vehicles");
		mCarDriverRef = db.getReference("vehicles").child(mUserActiveCarKey).child("driver");
		mParkingEventListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				Log.d(TAG, "Parking location event happened");
				// A null snapshot means the car is not parked; the location still counts as
				// obtained so the mode can be computed.
				if(dataSnapshot.getValue() == null) {
					mLastParkingLocation = null;
					mLocationObtained = true;
					handleCarStateUpdate();
				} else {
					final SavedLocation savedLocation = new SavedLocation();
					savedLocation.timestamp = (Long) dataSnapshot.child("timestamp").getValue();
					savedLocation.address = (String) dataSnapshot.child("address").getValue();
					// GeoFire reads the "g"/"l" pair that parkCar writes under the "location"
					// child of this same node.
					final GeoFire geoFire = new GeoFire(dataSnapshot.getRef());
					geoFire.getLocation("location", new LocationCallback() {
						@Override
						public void onLocationResult(String key, GeoLocation location) {
							mLocationObtained = true;
							// If GeoFire finds no location, mLastParkingLocation keeps whatever it
							// held before.
							if(location != null) {
								mLastParkingLocation = new Location(location.latitude, location.longitude, savedLocation.address);
							}
							handleCarStateUpdate();
						}

						@Override
						public void onCancelled(DatabaseError databaseError) {
							System.err.println("There was an error getting the GeoFire location: " + databaseError);
						}
					});
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				Log.e(TAG, databaseError.toString());
			}
		};

		mCarDriverListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				Log.d(TAG, "Car driver event happened");
				// A missing driver also counts as obtained; handleCarStateUpdate treats no driver
				// the same as the user driving.
				mCarDriverObtained = true;
				if(dataSnapshot.getValue() == null) {
					mCurrentCarDriver = null;
				} else {
					mCurrentCarDriver = (String) dataSnapshot.getValue();
				}
				handleCarStateUpdate();
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				Log.e(TAG, databaseError.toString());
			}
		};
		mUserActiveCarListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				Log.d(TAG, "Active car event happened");
				// Firebase fires this once on attach with the key just loaded, which matches and
				// does nothing; only a different key written later reaches updateActiveCar.
				if(!dataSnapshot.getValue().equals(mUserActiveCarKey)) {
					updateActiveCar((String) dataSnapshot.getValue());
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				Log.e(TAG, databaseError.toString());
			}
		};
		mUserCarListListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				Log.d(TAG, "Cars list event happened");
				updateCarList(dataSnapshot);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				Log.e(TAG, databaseError.toString());
			}
		};
		// This is the car's whole entry under the user's vehicles, not only its sharers, so
		// renames and share toggles both reach updateUserShare.
		mUserSharesRef = db.getReference("users").child(Ref.NAME).child("vehicles").child(mUserActiveCarKey);

		mUserSharesListener = new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				updateUserShare(dataSnapshot);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				Log.e(TAG, "get shares err:" + databaseError.toString());
			}
		};
		if(mUserActiveCarListener != null && mUserActiveCarRef != null) {
			mUserActiveCarRef.addValueEventListener(mUserActiveCarListener);
		}
		if(mUserCarListRef != null && mUserCarListListener != null) {
			mUserCarListRef.addValueEventListener(mUserCarListListener);
		}
		if(mParkingEventListener != null && mLastCarParkRef != null) {
			mLastCarParkRef.addValueEventListener(mParkingEventListener);
		}
		if(mCarDriverListener != null && mCarDriverRef != null) {
			mCarDriverRef.addValueEventListener(mCarDriverListener);
		}
		if(mUserSharesListener != null && mUserSharesRef != null) {
			mUserSharesRef.addValueEventListener(mUserSharesListener);
		}
	}

	/**
	 * One-shot read of the user's vehicle list, used when no valid active key was stored.
	 */
	private void getNewActiveCar() {
		final DatabaseReference userCarListRef = FirebaseDatabase.getInstance().getReference("users").child(Ref.NAME).child("vehicles");
		final ValueEventListener userCarListListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				userCarListRef.removeEventListener(this);
				Log.d(TAG, "Got cars list for new active car");
				setActiveCarFromCarList(dataSnapshot);
				// With no owned car in the list no key is set, and the listeners need one.
				if (mUserActiveCarKey != null) {
					initListenersForUser();
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				Log.e(TAG, databaseError.toString());
			}
		};
		userCarListRef.addValueEventListener(userCarListListener);
	}

	/**
	 * Keeps mUserActiveCarKey if it is still a child of the list; otherwise takes the first child,
	 * in snapshot order, whose owner is Ref.NAME and writes it as active, so cars owned by other
	 * users are never picked.
	 */
	private void setActiveCarFromCarList(DataSnapshot dataSnapshot) {
		boolean activeCarInList = false;
		for (DataSnapshot car : dataSnapshot.getChildren()) {
			if (car.getKey().equals(mUserActiveCarKey)) {
				activeCarInList = true;
			}
		}
		if (!activeCarInList) {
			for (DataSnapshot car : dataSnapshot.getChildren()) {
				String carOwner = (String) car.child("owner").getValue();
				if (carOwner.equals(Ref.NAME)) {
					String newActiveCarKey = car.getKey();
					FirebaseDatabase.getInstance().getReference("users").child(Ref.NAME).child("active").setValue(newActiveCarKey);
					// With the active-car listener attached, writing the key is enough: that
					// listener sees the new value and updateActiveCar resets and restarts. At
					// startup or after a reset there is no such listener, so initActiveCar sets
					// the key locally instead.
					if(mUserActiveCarListener == null) {
						initActiveCar(newActiveCarKey);
					}
					break;
				}
			}
		}
	}

	/**
	 * Also marks the user as driver and clears last-car-park, so a newly chosen car starts
	 * unparked and resolves to SAVE_PARKING once both listeners report.
	 */
	private void initActiveCar(String activeCarKey) {
		mUserActiveCarKey = activeCarKey;
		FirebaseDatabase db = FirebaseDatabase.getInstance();
		db.getReference("vehicles").child(mUserActiveCarKey).child("driver").setValue(Ref.NAME);
		db.getReference("last-car-park").child(mUserActiveCarKey).setValue(null);
		db.getReference("users").child(Ref.NAME).child("active").setValue(mUserActiveCarKey);
	}

	/**
	 * A first key is stored and may complete the data set; the same key again is ignored; a
	 * different key means a full restart for the new car.
	 */
	private void updateActiveCar(String carKey) {
		if (mUserActiveCarKey == null) {
			Log.d(TAG, "Active car obtained:" + carKey);
			mUserActiveCarKey = carKey;
			checkIfDataObtained();
		} else if(!mUserActiveCarKey.equals(carKey)) {
			Log.d(TAG, "Active car changed to:" + carKey);
			// Resetting first detaches listeners on the old car's paths before prepareUserData
			// builds new ones from the new key.
			resetListeners();
			prepareUserData();
		}
	}

	/**
	 * Also clears mCarMode so the next car's first state always produces a notification. The
	 * active-car listener is dropped, so a car picked from the list before the next one is attached
	 * is taken as at startup. mUserCarShare and mLastParkingLocation are left as they are.
	 */
	private void resetListeners() {
		mDataObtained = false;
		mCarDriverObtained = false;
		mLocationObtained = false;
		mCurrentCarDriver = null;
		mUserCarList = null;
		mUserActiveCarKey = null;
		mCarMode = 0;
		if(mParkingEventListener != null && mLastCarParkRef != null) {
			mLastCarParkRef.removeEventListener(mParkingEventListener);
		}
		if(mCarDriverListener != null && mCarDriverRef != null) {
			mCarDriverRef.removeEventListener(mCarDriverListener);
		}
		if(mUserActiveCarListener != null && mUserActiveCarRef != null) {
			mUserActiveCarRef.removeEventListener(mUserActiveCarListener);
		}
		mUserActiveCarListener = null;
		if(mUserCarListListener != null && mUserCarListRef != null) {
			mUserCarListRef.removeEventListener(mUserCarListListener);
		}
		if(mUserSharesListener != null && mUserSharesRef != null) {
			mUserSharesRef.removeEventListener(mUserSharesListener);
		}
	}

	/**
	 * Runs on every list event and re-picks an active car if the current one is gone from the
	 * list, for example after deleteCar.
	 */
	private void updateCarList(DataSnapshot dataSnapshot) {
		Log.d(TAG, "updateCarList");
		mUserCarList = new LinkedList<>();
		for (DataSnapshot car : dataSnapshot.getChildren()) {
			mUserCarList.add(car);
		}
		setActiveCarFromCarList(dataSnapshot);
		checkIfDataObtained();
	}

	private void updateUserShare(DataSnapshot dataSnapshot) {
		Log.d(TAG, "updateUserShare");
		mUserCarShare = dataSnapshot;
		checkIfDataObtained();
	}

	private void handleCarStateUpdate() {
		Log.d(TAG, "handleCarStateUpdate");
		if(mCarDriverObtained && mLocationObtained) {
			// Worked cases: no parking spot and driver is another user gives TRANSIT; no spot and
			// driver is Ref.NAME or absent gives SAVE_PARKING; any stored spot gives LOAD_PARKING
			// whatever the driver. An unchanged mode returns early, so a repeated driver event
			// with the same outcome notifies nobody.
			if(mLastParkingLocation == null) {

				if (mCurrentCarDriver != null) {
					if (!mCurrentCarDriver.equals(Ref.NAME) && (mLastParkingLocation == null)) {
						if (mCarMode == Cons.CAR_MODE_TRANSIT) {
							return;
						} else {
							mCarMode = Cons.CAR_MODE_TRANSIT;
						}
					} else if (mCurrentCarDriver.equals(Ref.NAME) && (mLastParkingLocation == null)) {
						if (mCarMode == Cons.CAR_MODE_SAVE_PARKING) {
							return;
						} else {
							mCarMode = Cons.CAR_MODE_SAVE_PARKING;
						}
					}
				} else {
					if (mCarMode == Cons.CAR_MODE_SAVE_PARKING) {
						return;
					} else {
						mCarMode = Cons.CAR_MODE_SAVE_PARKING;
					}
				}
			} else if(mLastParkingLocation != null) {
				if (mCarMode == Cons.CAR_MODE_LOAD_PARKING) {
					return;
				} else {
					mCarMode = Cons.CAR_MODE_LOAD_PARKING;
				}
			}

			// Reached only when the mode actually changed.
			checkIfDataObtained();
		}
	}

	private void notifySubscribers() {
		if(mDataObtained) {
			for(DataObtainedCallback callback : mDataObtainedCallbackList) {
				callback.dataUpdated(mUserCarList, mUserActiveCarKey, mLastParkingLocation, mCarMode, mUserCarShare);
			}
		}
	}

	/**
	 * Sends dataReceived to every callback exactly once per load, the first time all inputs are
	 * present, and dataUpdated on every later call.
	 */
	private void checkIfDataObtained() {
		if(!mDataObtained) {
			if(checkFirebaseDataReceived()) {
				mDataObtained = true;
				for (DataObtainedCallback callback : mDataObtainedCallbackList) {
					callback.dataReceived(mUserCarList, mUserActiveCarKey, mLastParkingLocation, mCarMode, mUserCarShare);
				}
			}
		} else {
			notifySubscribers();
		}
	}

	private boolean checkFirebaseDataReceived() {
		// All five inputs must be present; mUserCarShare survives a reset but mUserActiveCarKey
		// does not, so this stays false until the new car's key arrives.
		return(mUserCarList != null &&
				mUserActiveCarKey != null &&
				mCarDriverObtained &&
				mLocationObtained &&
				mUserCarShare != null);
	}

	@Override
	public void requestData(DataObtainedCallback callback) {
		if(checkFirebaseDataReceived()) {
			// Answers only this callback and does not register it, so it gets no later updates
			// unless it also subscribes.
			callback.dataReceived(mUserCarList, mUserActiveCarKey, mLastParkingLocation, mCarMode, mUserCarShare);
		} else {
			if(!mDataObtainedCallbackList.contains(callback)) {
				mDataObtainedCallbackList.add(callback);
			}
			// Every registered callback, not only the new one, is told a request is pending.
			for(DataObtainedCallback call : mDataObtainedCallbackList) {
				call.requestingData();
			}
		}
	}

	@Override
	public void changeActiveCarInFirebase(String carKey) {
		// Only writes the key; the active-car listener sees it and updateActiveCar restarts for
		// the new car.
		FirebaseDatabase.getInstance().getReference("users").child(Ref.NAME).child("active").setValue(carKey);
	}

	@Override
	public void subscribeToUpdates(DataObtainedCallback callback) {
		if(!mDataObtainedCallbackList.contains(callback)) {
			mDataObtainedCallbackList.add(callback);
		}
	}

	@Override
	public void unsubscribeFromUpdates(DataObtainedCallback callback) {
		mDataObtainedCallbackList.remove(callback);
	}

	@Override
	public void parkCar(final Location location, final FirebaseCallback callback) {
		final FirebaseDatabase db = FirebaseDatabase.getInstance();
		// Reads the active key from the database at call time rather than using mUserActiveCarKey.
		final DatabaseReference activeCar = db.getReference("users").child(Ref.NAME).child("active");
		activeCar.addValueEventListener(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					activeCar.removeEventListener(this);
					String carKey = (String) dataSnapshot.getValue();
					DatabaseReference ref;
					Map<String, Object> updates;

					GeoLocation currentLocation = new GeoLocation(location.latitude, location.longitude);
					GeoHash geoHash = new GeoHash(currentLocation);
					Map<String, Object> locationUpdates = new HashMap<>();
					// "g" holds the geohash and "l" the latitude and longitude list, the layout
					// GeoFire.getLocation reads back in the parking listener.
					locationUpdates.put("g", geoHash.getGeoHashString());
					locationUpdates.put("l", Arrays.asList(currentLocation.latitude, currentLocation.longitude));

					// Each parking gets a new push key under car-park, while last-car-park below
					// is overwritten with the same data.
					ref = db.getReference("car-park").child(carKey);
					DatabaseReference locRef = ref.push();
					updates = new HashMap<String, Object>();
					updates.put("timestamp", ServerValue.TIMESTAMP);
					updates.put("address", location.address);
					updates.put("location", locationUpdates);
					locRef.setValue(updates);
					ref = db.getReference("last-car-park").child(carKey);
					updates = new HashMap<String, Object>();
					updates.put("timestamp", ServerValue.TIMESTAMP);
					updates.put("address", location.address);
					updates.put("location", locationUpdates);
					ref.setValue(updates);

					// With a parking spot stored and the driver cleared, the listeners resolve the
					// mode to LOAD_PARKING.
					db.getReference("vehicles").child(carKey).child("driver").setValue(null);
					// Called once the writes are issued, without waiting for them to complete.
					callback.success();
				}
				@Override
				public void onCancelled(DatabaseError databaseError) {
					Log.e(TAG, "activeCar parking err:" + databaseError.toString());
					callback.cancelled();
				}
			});
	}

	@Override
	public void takeCarFromParking() {
		final FirebaseDatabase db = FirebaseDatabase.getInstance();
		// Uses mUserActiveCarKey, so it needs an active car loaded; removing the spot and setting
		// the user as driver resolves to SAVE_PARKING.
		db.getReference("last-car-park").child(mUserActiveCarKey).removeValue();
		db.getReference("vehicles").child(mUserActiveCarKey).child("driver").setValue(Ref.NAME);
	}

	@Override
	public void addCar(final String carName) {
		final FirebaseDatabase db = FirebaseDatabase.getInstance();
		DatabaseReference carsRef = db.getReference("vehicles");
		// push creates the key on the client, so the same key is used for the global vehicle and
		// the user's copy.
		DatabaseReference newVehicle = carsRef.push();
		String vehicleKey = newVehicle.getKey();
		Map<String, Object> newCar = new HashMap<String, Object>();
		newCar.put("name", carName);
		newCar.put("owner", Ref.NAME);
		// Both copies carry name and owner; setActiveCarFromCarList relies on the owner in the
		// user's copy.
		newVehicle.setValue(newCar);

		DatabaseReference newUserCarRef = db.getReference("users").child(Ref.NAME).child("vehicles").child(vehicleKey);
		Map<String, Object> newCarProp = new HashMap<>();
		newCarProp.put("name", carName);
		newCarProp.put("owner", Ref.NAME);
		newUserCarRef.setValue(newCarProp);

		db.getReference("last-car-park").child(vehicleKey).setValue(null);
		db.getReference("vehicles").child(vehicleKey).child("driver").setValue(null);

	}

	@Override
	public void renameCar(String vehicleKey, String newName) {
		// Changes only the user's copy of the name; vehicles/<key>/name is left as it was.
		FirebaseDatabase.getInstance().getReference("users").child(Ref.NAME).child("vehicles")
				.child(vehicleKey).child("name").setValue(newName);
	}

	@Override
	public void deleteCar(String vehicleKey) {
		// Removes only the user's entry; the car-list listener then picks another owned car if
		// this one was active.
		FirebaseDatabase.getInstance().getReference("users").child(Ref.NAME).child("vehicles")
				.child(vehicleKey).setValue(null);
	}

	@Override
	public void shareCar(final String contact) {
		final FirebaseDatabase db = FirebaseDatabase.getInstance();
		final DatabaseReference sharesRef = db.getReference("users").child(Ref.NAME).child("vehicles").child(mUserActiveCarKey).child("sharers");
		sharesRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				sharesRef.removeEventListener(this);
				for(DataSnapshot share : dataSnapshot.getChildren()) {
					if(share.getKey().equals(contact)) {
						String shareKey = (String) share.getValue();
						// Deletes both the global share record and the car's sharers entry
						// pointing to it.
						db.getReference("shares").child(shareKey).setValue(null);
						share.getRef().setValue(null);
						return;
					}
				}
				DatabaseReference newShare = db.getReference("shares").push();
				String newShareKey = newShare.getKey();
				Map<String, Object> shareUpdate = new HashMap<String, Object>();
				shareUpdate.put("vehicle", mUserActiveCarKey);
				shareUpdate.put("from", Ref.NAME);
				shareUpdate.put("to", contact);
				newShare.setValue(shareUpdate);

				// The sharers map stores contact to share key, which is how the toggle finds the
				// record to delete next time.
				db.getReference("users").child(Ref.NAME).child("vehicles").child(mUserActiveCarKey).child("sharers").child(contact).setValue(newShareKey);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				Log.e(TAG, "shareCar err:" + databaseError.toString());
			}
		});
	}

	private void getFirebaseUserData(final List<Contact> contacts) {
	}

	@Override
	protected void finalize() throws Throwable {
		if(mParkingEventListener != null && mLastCarParkRef != null) {
			mLastCarParkRef.removeEventListener(mParkingEventListener);
		}
		if(mCarDriverListener != null && mCarDriverRef != null) {
			mCarDriverRef.removeEventListener(mCarDriverListener);
		}
		if(mUserActiveCarListener != null && mUserActiveCarRef != null) {
			mUserActiveCarRef.removeEventListener(mUserActiveCarListener);
		}
		if(mUserCarListListener != null && mUserCarListRef != null) {
			mUserCarListRef.removeEventListener(mUserCarListListener);
		}
		super.finalize();
	}

}
