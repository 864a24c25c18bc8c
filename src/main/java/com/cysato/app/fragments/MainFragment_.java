package com.cysato.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysato.app.R;
import com.google.android.gms.ads.AdView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainFragment_
    extends MainFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier for this instance is made current while onCreate runs so init_ registers
        // this fragment as its view listener, then the previous one is restored so nested
        // injections are not redirected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null until onCreateView has run and after onDestroyView, so bindings made outside that
        // window find nothing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the layout itself when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are dropped after the base teardown, so MainFragment.onDestroyView can still stop
        // the painter on a live view.
        contentView_ = null;
        main = null;
        saveBtn = null;
        loadBtn = null;
        findBtn = null;
        ad = null;
        mapContainer = null;
        ivMapScreenshot = null;
        tvSaveLoad = null;
        autoActivityButton = null;
        resetTv = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding and init() happen here, once the view exists, on every view recreation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MainFragment_.FragmentBuilder_ builder() {
        return new MainFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        main = ((RelativeLayout) hasViews.internalFindViewById(R.id.main));
        saveBtn = ((ImageView) hasViews.internalFindViewById(R.id.save_btn));
        loadBtn = ((ImageView) hasViews.internalFindViewById(R.id.load_btn));
        findBtn = ((Button) hasViews.internalFindViewById(R.id.find_btn));
        ad = ((AdView) hasViews.internalFindViewById(R.id.ad));
        mapContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.map_container));
        ivMapScreenshot = ((ImageView) hasViews.internalFindViewById(R.id.ivMapScreenshot));
        tvSaveLoad = ((TextView) hasViews.internalFindViewById(R.id.tvSaveLoad));
        autoActivityButton = ((ToggleButton) hasViews.internalFindViewById(R.id.autoActivityButton));
        resetTv = ((TextView) hasViews.internalFindViewById(R.id.tvReset));
        View view;
        if (saveBtn != null) {
            saveBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainFragment_.this.onSave();
                }

            }
            );
        }
        if (loadBtn != null) {
            loadBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainFragment_.this.onLoad();
                }

            }
            );
        }
        if (findBtn != null) {
            findBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainFragment_.this.onFind();
                }

            }
            );
        }
        // The reset view is fetched again by id instead of reusing resetTv; both refer to the same
        // view.
        view = hasViews.internalFindViewById(R.id.tvReset);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainFragment_.this.resetCar();
                }

            }
            );
        }
        // init() runs only after every view field is bound and listeners are attached, since it
        // uses ad, main and findBtn directly.
        init();
    }

    @Override
    public void showError(final String title, final String content) {
        // Posts onto the main thread because presenter callbacks may arrive from other threads and
        // dialogs must be shown on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.showError(title, content);
            }

        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MainFragment_.FragmentBuilder_, MainFragment>
    {


        @Override
        public MainFragment build() {
            // Builds the subclass so the injection above runs; creating the base class directly
            // would leave the view fields null.
            MainFragment_ fragment_ = new MainFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
