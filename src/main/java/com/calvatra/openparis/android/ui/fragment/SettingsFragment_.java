/*
 * Subclasses SettingsFragment to add lifecycle hooks, view lookup, a builder and thread dispatch
 * for two methods. onCreate runs init_ before the base onCreate, onCreateView keeps the base
 * class's view in contentView_ so findViewById can search it, and onViewCreated calls
 * afterSetContentView_ after the base. startEasterEggAnimation is posted to the main thread
 * through handler_, while versionClicked runs on BackgroundExecutor; each wraps the base call so a
 * RuntimeException is logged instead of thrown. builder().build() gives an instance with an empty
 * argument Bundle.
 */
package com.calvatra.openparis.android.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class SettingsFragment_
    extends SettingsFragment
{

    private View contentView_;
    /**
     * Created when the fragment is constructed, so it is bound to the looper of the constructing
     * thread, and anything posted to it runs there.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // @EFragment gives no layout: the PreferenceFragment builds its own view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        // Returns null before onCreateView has run, instead of throwing.
        return (contentView_ == null)?null:contentView_.findViewById(id) ;
    }

    public static SettingsFragment_.FragmentBuilder_ builder() {
        return new SettingsFragment_.FragmentBuilder_();
    }

    @Override
    public void startEasterEggAnimation() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    // SettingsFragment_.super reaches the base method; calling
                    // startEasterEggAnimation() here would re-enter this override and post again
                    // endlessly.
                    SettingsFragment_.super.startEasterEggAnimation();
                } catch (RuntimeException e) {
                    Log.e("SettingsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void versionClicked() {
        // The base method runs on a BackgroundExecutor thread, so the caller returns before it
        // starts.
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    SettingsFragment_.super.versionClicked();
                } catch (RuntimeException e) {
                    Log.e("SettingsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public SettingsFragment build() {
            SettingsFragment_ fragment_ = new SettingsFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
