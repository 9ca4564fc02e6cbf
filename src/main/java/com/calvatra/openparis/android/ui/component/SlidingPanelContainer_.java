/*
 * Builds SlidingPanelContainer and supplies the wiring its annotations ask for. Constructors store
 * the context and fetch the AllLinesMenuAdapter_ instance. The first onFinishInflate binds child
 * views by id, attaches touch listeners that forward to panelTouched and panelTopButtonsTouched,
 * prepares the adapter and then calls afterViews. The build factories construct an instance and
 * call onFinishInflate themselves. checkLineInAllLinesMenu runs the parent body on
 * BackgroundExecutor, and refreshAllLinesMenuAdapter posts the parent body to a Handler, so the
 * background scan hands its refresh back to the Handler's thread.
 */
package com.calvatra.openparis.android.ui.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.ui.adapter.AllLinesMenuAdapter_;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class SlidingPanelContainer_ extends SlidingPanelContainer {

    public SlidingPanelContainer_(Context context) {
        super(context);
        init_();
    }

    public SlidingPanelContainer_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SlidingPanelContainer_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private boolean mAlreadyInflated_ = false;

    /**
     * A Handler created without a Looper binds to the thread that constructs this view, which is
     * where the body of refreshAllLinesMenuAdapter runs.
     */
    private Handler handler_ = new Handler();

    private Context context_;

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        // The adapter is assigned in the constructor, so it exists before the views are bound.
        allLinesMenuAdapter = AllLinesMenuAdapter_.getInstance_(context_);
    }

    private void afterSetContentView_() {
        // findViewById returns null for ids missing from the layout; the listener blocks below
        // check for null before attaching.
        panelHeader = findViewById(R.id.panelHeader);
        panel = findViewById(R.id.panel);
        allLinesMenuLayout = (LinearLayout) findViewById(R.id.allLinesMenuLayout);
        navigationLayout = (RelativeLayout) findViewById(R.id.navigationLayout);
        allLinesMenuGridView = (GridView) findViewById(R.id.allLinesMenuGridView);
        panelTopButtons = findViewById(R.id.panelTopButtons);
        searchBar = (RelativeLayout) findViewById(R.id.searchBar);
        pieMenu = findViewById(R.id.pieMenu);
        {
            View view = findViewById(R.id.panelTopButtons);
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent e) {
                        return SlidingPanelContainer_.this.panelTopButtonsTouched(e);
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.panel);
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent e) {
                        return SlidingPanelContainer_.this.panelTouched(e);
                    }

                });
            }
        }
        ((AllLinesMenuAdapter_) allLinesMenuAdapter).afterSetContentView_();
        // afterViews runs last, after every field is bound and the adapter is prepared, because it
        // sets the adapter on the grid view.
        afterViews();
    }

    @Override
    public void onFinishInflate() {
        // Guard so binding happens once even if onFinishInflate runs both during inflation and
        // from a build factory.
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    public static SlidingPanelContainer build(Context context) {
        SlidingPanelContainer_ instance = new SlidingPanelContainer_(context);
        // Calls onFinishInflate directly because an instance made in code is not inflated, so its
        // views would otherwise never be bound.
        instance.onFinishInflate();
        return instance;
    }

    public static SlidingPanelContainer build(Context context, AttributeSet attrs) {
        SlidingPanelContainer_ instance = new SlidingPanelContainer_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SlidingPanelContainer build(Context context, AttributeSet attrs, int defStyle) {
        SlidingPanelContainer_ instance = new SlidingPanelContainer_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void refreshAllLinesMenuAdapter() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                // RuntimeExceptions from the parent body are logged and swallowed, so they do not
                // propagate out of the Handler's run.
                try {
                    SlidingPanelContainer_.super.refreshAllLinesMenuAdapter();
                } catch (RuntimeException e) {
                    Log.e("SlidingPanelContainer_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void checkLineInAllLinesMenu(final String lineName) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Same logging of RuntimeExceptions on the background thread; a failure there also
                // means no refresh is requested.
                try {
                    SlidingPanelContainer_.super.checkLineInAllLinesMenu(lineName);
                } catch (RuntimeException e) {
                    Log.e("SlidingPanelContainer_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }
}
