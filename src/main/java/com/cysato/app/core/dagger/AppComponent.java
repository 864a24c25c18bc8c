/*
 * Declares the dependency-injection graph for the app: a singleton-scoped Dagger component built
 * from four modules, whose inject methods fill the injected fields of activities, presenters,
 * managers and a service.
 */
package com.cysato.app.core.dagger;

import com.cysato.app.activities.MainActivity;
import com.cysato.app.core.dagger.modules.ContextModule;
import com.cysato.app.core.dagger.modules.FireBaseModule;
import com.cysato.app.core.dagger.modules.LocationModule;
import com.cysato.app.core.dagger.modules.ParkingModule;
import com.cysato.app.models.managers.impl.LocationManagerImpl;
import com.cysato.app.models.managers.impl.SignUpManagerImpl;
import com.cysato.app.presenters.ContactsPresenter;
import com.cysato.app.presenters.MainActivityPresenter;
import com.cysato.app.presenters.MainFragmentPresenter;
import com.cysato.app.presenters.ManageVehiclesPresenter;
import com.cysato.app.services.UserActivityService;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
        modules = {
                ContextModule.class,
                FireBaseModule.class,
                ParkingModule.class,
                LocationModule.class
        }
)
public interface AppComponent {
    // Each inject overload fills the target's injected members from the module bindings; the
    // target's fields stay unset until its inject call has run, so it must come before they are
    // read.
    void inject(MainActivity mainActivity);

    void inject(LocationManagerImpl locationManager);

    void inject(SignUpManagerImpl homeManager);

    void inject(MainActivityPresenter mainActivityPresenter);

    void inject(MainFragmentPresenter mMainFragmentPresenter);

    void inject(ManageVehiclesPresenter manageVehiclesPresenter);

    void inject(ContactsPresenter contactsPresenter);

    void inject(UserActivityService userActivityService);
}
