/*
 * Implements AppComponent by wiring module factories into providers and member injectors. The
 * Builder collects the four modules. initialize builds each provider once, wrapping it in
 * DoubleCheck so each manager and the context are created at most once per component. It then
 * builds injectors that share those providers. Each inject call hands its target to the matching
 * injector, so every injected object receives the same manager instances.
 */
package com.cysato.app.core.dagger;

import android.content.Context;

import com.cysato.app.activities.MainActivity;
import com.cysato.app.core.dagger.modules.ContextModule;
import com.cysato.app.core.dagger.modules.ContextModule_GetContextFactory;
import com.cysato.app.core.dagger.modules.FireBaseModule;
import com.cysato.app.core.dagger.modules.FireBaseModule_ProvideFireBaseManagerFactory;
import com.cysato.app.core.dagger.modules.LocationModule;
import com.cysato.app.core.dagger.modules.LocationModule_ProvideLocationManagerFactory;
import com.cysato.app.core.dagger.modules.ParkingModule;
import com.cysato.app.core.dagger.modules.ParkingModule_ProvideUserCarsManagerFactory;
import com.cysato.app.models.managers.impl.LocationManagerImpl;
import com.cysato.app.models.managers.impl.LocationManagerImpl_MembersInjector;
import com.cysato.app.models.managers.impl.SignUpManagerImpl;
import com.cysato.app.models.managers.impl.SignUpManagerImpl_MembersInjector;
import com.cysato.app.models.managers.interfaces.FireBaseManager;
import com.cysato.app.models.managers.interfaces.LocationManager;
import com.cysato.app.models.managers.interfaces.ParkingManager;
import com.cysato.app.presenters.ContactsPresenter;
import com.cysato.app.presenters.ContactsPresenter_MembersInjector;
import com.cysato.app.presenters.MainActivityPresenter;
import com.cysato.app.presenters.MainActivityPresenter_MembersInjector;
import com.cysato.app.presenters.MainFragmentPresenter;
import com.cysato.app.presenters.MainFragmentPresenter_MembersInjector;
import com.cysato.app.presenters.ManageVehiclesPresenter;
import com.cysato.app.presenters.ManageVehiclesPresenter_MembersInjector;
import com.cysato.app.services.UserActivityService;
import com.cysato.app.services.UserActivityService_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * All fields are set once in initialize and never reassigned afterwards.
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<FireBaseManager> provideFireBaseManagerProvider;

  private MembersInjector<SignUpManagerImpl> signUpManagerImplMembersInjector;

  /**
   * Five of the injectors share this one parking manager provider.
   */
  private Provider<ParkingManager> provideUserCarsManagerProvider;

  private MembersInjector<MainActivityPresenter> mainActivityPresenterMembersInjector;

  private Provider<LocationManager> provideLocationManagerProvider;

  private Provider<Context> getContextProvider;

  private MembersInjector<MainFragmentPresenter> mainFragmentPresenterMembersInjector;

  private MembersInjector<LocationManagerImpl> locationManagerImplMembersInjector;

  private MembersInjector<ManageVehiclesPresenter> manageVehiclesPresenterMembersInjector;

  private MembersInjector<ContactsPresenter> contactsPresenterMembersInjector;

  private MembersInjector<UserActivityService> userActivityServiceMembersInjector;

  /**
   * Reachable only through Builder.build, which has already checked the required modules, so
   * initialize can read them directly.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point for building the component; the private constructor leaves Builder.build as the
   * only way to get an instance.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider is created before the injectors that take it, because the injector factories
   * capture the provider instance passed in; moving an injector above its provider would hand it
   * null.
   */
  private void initialize(final Builder builder) {
    // DoubleCheck makes the provider lazy and memoized with thread-safe double-checked locking:
    // the first get calls the module factory, and later calls return that same FireBaseManager.
    this.provideFireBaseManagerProvider =
        DoubleCheck.provider(
            FireBaseModule_ProvideFireBaseManagerFactory.create(builder.fireBaseModule));

    this.signUpManagerImplMembersInjector =
        SignUpManagerImpl_MembersInjector.create(provideFireBaseManagerProvider);

    this.provideUserCarsManagerProvider =
        DoubleCheck.provider(
            ParkingModule_ProvideUserCarsManagerFactory.create(builder.parkingModule));

    this.mainActivityPresenterMembersInjector =
        MainActivityPresenter_MembersInjector.create(provideUserCarsManagerProvider);

    this.provideLocationManagerProvider =
        DoubleCheck.provider(
            LocationModule_ProvideLocationManagerFactory.create(builder.locationModule));

    // The context provider is memoized as well, so every target receives the one Context instance
    // from ContextModule.
    this.getContextProvider =
        DoubleCheck.provider(ContextModule_GetContextFactory.create(builder.contextModule));

    // The fragment presenter is the only target that receives three providers: parking, location
    // and context.
    this.mainFragmentPresenterMembersInjector =
        MainFragmentPresenter_MembersInjector.create(
            provideUserCarsManagerProvider, provideLocationManagerProvider, getContextProvider);

    this.locationManagerImplMembersInjector =
        LocationManagerImpl_MembersInjector.create(getContextProvider);

    this.manageVehiclesPresenterMembersInjector =
        ManageVehiclesPresenter_MembersInjector.create(provideUserCarsManagerProvider);

    this.contactsPresenterMembersInjector =
        ContactsPresenter_MembersInjector.create(provideUserCarsManagerProvider);

    // The service receives the same memoized parking and location managers as the presenters.
    this.userActivityServiceMembersInjector =
        UserActivityService_MembersInjector.create(
            provideUserCarsManagerProvider, provideLocationManagerProvider);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    // MainActivity gets a no-op injector, so this call sets nothing on it.
    MembersInjectors.<MainActivity>noOp().injectMembers(mainActivity);
  }

  @Override
  public void inject(SignUpManagerImpl homeManager) {
    signUpManagerImplMembersInjector.injectMembers(homeManager);
  }

  @Override
  public void inject(MainActivityPresenter mainActivityPresenter) {
    mainActivityPresenterMembersInjector.injectMembers(mainActivityPresenter);
  }

  @Override
  public void inject(MainFragmentPresenter mMainFragmentPresenter) {
    mainFragmentPresenterMembersInjector.injectMembers(mMainFragmentPresenter);
  }

  @Override
  public void inject(LocationManagerImpl locationManager) {
    locationManagerImplMembersInjector.injectMembers(locationManager);
  }

  @Override
  public void inject(ManageVehiclesPresenter manageVehiclesPresenter) {
    manageVehiclesPresenterMembersInjector.injectMembers(manageVehiclesPresenter);
  }

  @Override
  public void inject(ContactsPresenter contactsPresenter) {
    contactsPresenterMembersInjector.injectMembers(contactsPresenter);
  }

  @Override
  public void inject(UserActivityService userActivityService) {
    userActivityServiceMembersInjector.injectMembers(userActivityService);
  }

  /**
   * Collects modules through chained setters that reject null by throwing NullPointerException
   * from Preconditions.
   */
  public static final class Builder {
    private FireBaseModule fireBaseModule;

    private ParkingModule parkingModule;

    private ContextModule contextModule;

    private LocationModule locationModule;

    private Builder() {}

    /**
     * FireBaseModule and ContextModule must be supplied or build throws IllegalStateException;
     * ParkingModule and LocationModule default to a new instance when not set, so a caller passes
     * them only to replace the defaults.
     */
    public AppComponent build() {
      if (fireBaseModule == null) {
        throw new IllegalStateException(FireBaseModule.class.getCanonicalName() + " must be set");
      }
      if (parkingModule == null) {
        this.parkingModule = new ParkingModule();
      }
      if (locationModule == null) {
        this.locationModule = new LocationModule();
      }
      if (contextModule == null) {
        throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    public Builder fireBaseModule(FireBaseModule fireBaseModule) {
      this.fireBaseModule = Preconditions.checkNotNull(fireBaseModule);
      return this;
    }

    public Builder parkingModule(ParkingModule parkingModule) {
      this.parkingModule = Preconditions.checkNotNull(parkingModule);
      return this;
    }

    public Builder locationModule(LocationModule locationModule) {
      this.locationModule = Preconditions.checkNotNull(locationModule);
      return this;
    }
  }
}
