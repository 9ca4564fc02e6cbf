/*
 * Prepares TutorialActivity. Before super.onCreate it copies the isLaunchedFromPreferences extra
 * from the launching Intent into the parent's field. After the tutorial layout is set, it binds
 * the pager, indicator, navigation layout and buttons, wires the four button clicks and calls
 * afterViews. setIntent reads the extra again, so a replacing Intent updates the field.
 * IntentBuilder_ can put that extra, so the code that writes it and the code that reads it share
 * one key.
 */
package com.calvatra.openparis.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calvatra.openparis.android.R;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.viewpagerindicator.LinePageIndicator;

public final class TutorialActivity_
    extends TutorialActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        // The extra has already been read at this point, so the parent's onCreate sees its value.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
    }

    private void init_(Bundle savedInstanceState) {
        // Only extras are injected here; this screen takes no services or preferences.
        injectExtras_();
    }

    /**
     * Every button field is bound before its listener is set, and afterViews runs only once all of
     * them are in place.
     */
    private void afterSetContentView_() {
        tutorialPager = ((ViewPager) findViewById(R.id.tutorialPager));
        tutorialPagerIndicator = ((LinePageIndicator) findViewById(R.id.tutorialPagerIndicator));
        tutorialNavigationLayout = ((LinearLayout) findViewById(R.id.tutorialNavigationLayout));
        tutorialSkipButton = ((Button) findViewById(R.id.tutorialSkipButton));
        tutorialPrevButton = ((Button) findViewById(R.id.tutorialPrevButton));
        tutorialNextButton = ((Button) findViewById(R.id.tutorialNextButton));
        tutorialCloseButton = ((ImageButton) findViewById(R.id.tutorialCloseButton));
        {
            // A button missing from the layout gets no listener instead of causing a failure; the
            // same holds for the three blocks below.
            View view = findViewById(R.id.tutorialPrevButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        tutorialPrevButtonClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.tutorialSkipButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        tutorialSkipButtonClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.tutorialCloseButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        tutorialCloseButtonClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.tutorialNextButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        tutorialNextButtonClicked();
                    }

                }
                );
            }
        }
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed exists only from API level 5. Below that level, the first non-repeated
        // back press is sent to it by hand, and super still receives the event.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * The field keeps its default when the Intent has no extras or no such key. A value of another
     * type, for example the String "true", raises ClassCastException, which is logged while the
     * field stays as it was.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("isLaunchedFromPreferences")) {
                try {
                    isLaunchedFromPreferences = ((Boolean) extras_.get("isLaunchedFromPreferences"));
                } catch (ClassCastException e) {
                    Log.e("TutorialActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, TutorialActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Only an Activity context can receive a result; any other context starts the screen
         * plainly.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        /**
         * Stored as a boxed Boolean under the same key that injectExtras_ looks up, so the cast
         * there succeeds.
         */
        public IntentBuilder_ isLaunchedFromPreferences(boolean isLaunchedFromPreferences) {
            intent_.putExtra("isLaunchedFromPreferences", isLaunchedFromPreferences);
            return this;
        }

    }

}
