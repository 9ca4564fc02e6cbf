/*
 * Lets the user pick a saved point, a station or a geocoded address, and hands the choice back to
 * the calling screen as an activity result before closing. The list content is loaded on a
 * background thread by initContent, after which afterInit, on the UI thread, applies the current
 * search text as a filter and attaches the search bar listeners. The same list allows
 * swipe-to-dismiss deletion only while the search text is empty and the adapter holds favourites,
 * and it pages in more stations through onEndOfList. Above it, a row of profile tiles shows a "new
 * profile" tile followed by one tile per stored profile. Checking a tile persists the profile and
 * posts events on the shared EventBus, and the onEvent handlers keep the tiles in step with
 * created, deleted and renamed profiles between registration in onCreate and unregistration in
 * onDestroy.
 */
package com.calvatra.openparis.android.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.model.GeolocatedObject;
import com.calvatra.openparis.android.model.GoogleGeoCodeResponse;
import com.calvatra.openparis.android.model.Profile;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.calvatra.openparis.android.service.AllStationsService;
import com.calvatra.openparis.android.service.FavoriteStationService;
import com.calvatra.openparis.android.service.ProfileService;
import com.calvatra.openparis.android.service.ReferencePointService;
import com.calvatra.openparis.android.ui.adapter.StationAdapter;
import com.calvatra.openparis.android.ui.component.LoadMoreListView;
import com.calvatra.openparis.android.ui.component.LoadMoreListView.OnEndOfListListener;
import com.calvatra.openparis.android.ui.event.DeleteProfileEvent;
import com.calvatra.openparis.android.ui.event.DisableProfileEvent;
import com.calvatra.openparis.android.ui.event.EnableProfileEvent;
import com.calvatra.openparis.android.ui.event.ProfileCreatedEvent;
import com.calvatra.openparis.android.ui.event.RemoveReferencePointEvent;
import com.calvatra.openparis.android.ui.event.RemoveStationEvent;
import com.calvatra.openparis.android.ui.event.RenameProfileEvent;
import com.calvatra.openparis.android.ui.event.RestartEvent;
import com.calvatra.openparis.android.ui.fragment.dialog.EditProfileDialogFragment;
import com.calvatra.openparis.android.ui.fragment.dialog.NewProfileDialogFragment;
import com.calvatra.openparis.android.ui.listener.OnSearchListener;
import com.calvatra.openparis.android.ui.listener.SwipeDismissListViewTouchListener;
import com.calvatra.openparis.android.utils.ApplicationUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.analytics.tracking.android.EasyTracker;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_search)
public class SearchActivity extends FragmentActivity implements OnEditorActionListener, OnSearchListener, OnEndOfListListener {

    // Activity request codes
    public static final int SEARCH_STATION = 1;

    // Activity response results keys
    public static final String ADDRESS_SEARCH_RESULT = "ADDRESS_SEARCHED";
    public static final String GEOLOCATED_OBJECT_SEARCH_RESULT = "GEOLOCATED_OBJECT_SEARCHED";

    // Intent parameters keys
    @Extra
    double latitude = -1;
    @Extra
    double longitude = -1;

    // View
    @ViewById
    EditText searchEditText;
    @ViewById
    ProgressBar searchEditTextProgressBar;
    @ViewById
    LoadMoreListView searchListView;
    @ViewById
    LinearLayout profileLayout;

    // Adapter and it's variables
    @Bean
    StationAdapter stationAdapter;

    @Bean
    ProfileService profileService;

    @Bean
    AllStationsService allStationsService;

    @Bean
    FavoriteStationService favoriteStationService;

    @Bean
    ReferencePointService referencePointService;

    @Pref
    OpenParisPrefs_ prefs;
    // Variables
    private boolean hasOnTouchListener = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here is paired with unregister in onDestroy, so the onEvent methods below
        // receive events only while this activity exists.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    void afterViews() {
        this.initContent();
        this.stationAdapter.setOnSearchListener(this);

        this.searchListView.setOnEndOfListListener(this);
        this.searchListView.setAdapter(this.stationAdapter);

        this.addNewProfileView();

        List<Profile> profiles = this.profileService.all();
        for (final Profile profile : profiles) {
            this.addProfileView(profile);
        }
    }

    private void addNewProfileView() {
        // Builds the leading tile. Unlike profile tiles it gets no left margin, its name fills the
        // whole tile, and its checkbox is hidden so only a tap, which opens the creation dialog,
        // does anything.
        View profileView = View.inflate(this, R.layout.profile_item, null);

        int profileLayoutSize = this.getResources().getDimensionPixelSize(R.dimen.profile_layout_size);
        LayoutParams params = new LayoutParams(profileLayoutSize, profileLayoutSize);
        profileView.setLayoutParams(params);
        TextView profileName = (TextView) profileView.findViewById(R.id.profileName);
        profileName.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        profileName.setText(this.getString(R.string.newProfile));
        profileName.setBackgroundColor(this.getResources().getColor(R.color.gray_dark_translucent));

        CheckBox profileCheckBox = (CheckBox) profileView.findViewById(R.id.profileCheckbox);
        profileCheckBox.setVisibility(View.GONE);

        profileView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                SearchActivity.this.showNewProfileDialog();
            }
        });

        this.profileLayout.addView(profileView);
    }

    private void showNewProfileDialog() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction. We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // The tag looked up here must match the one passed to show below, so that a second tap
        // removes the earlier dialog instead of stacking another one.
        Fragment prev = this.getSupportFragmentManager().findFragmentByTag("newProfileDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        NewProfileDialogFragment newFragment = NewProfileDialogFragment.newInstance();
        newFragment.show(ft, "newProfileDialog");
    }

    private void addProfileView(final Profile profile) {
        // The activation state is read once to colour the tile, with magenta meaning activated and
        // dark gray not. The checkbox listener below repeats the same two colours when the state
        // changes.
        final boolean isActivated = profile.isActivated();
        final View profileView = View.inflate(this, R.layout.profile_item, null);

        Resources res = this.getResources();
        int profileLayoutSize = res.getDimensionPixelSize(R.dimen.profile_layout_size);
        int profileLayoutMargin = res.getDimensionPixelSize(R.dimen.profile_layout_margin);
        LayoutParams params = new LayoutParams(profileLayoutSize, profileLayoutSize);
        params.setMargins(profileLayoutMargin, 0, 0, 0);
        profileView.setLayoutParams(params);

        final TextView profileName = (TextView) profileView.findViewById(R.id.profileName);
        profileName.setText(profile.getName());
        profileName.setMaxLines(2);
        profileName.setFocusable(false);
        profileName.setClickable(false);

        CheckBox profileCheckBox = (CheckBox) profileView.findViewById(R.id.profileCheckbox);
        profileCheckBox.setChecked(isActivated);

        if (isActivated) {
            profileName.setBackgroundColor(this.getResources().getColor(R.color.magenta_translucent));
        } else {
            profileName.setBackgroundColor(this.getResources().getColor(R.color.gray_dark_translucent));
        }

        profileCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The profile object is mutated and saved through profileService before the Enable
                // or Disable event is posted, so the stored state already matches the event when
                // it goes out.
                profile.setActivated(isChecked);
                SearchActivity.this.profileService.updateProfile(profile);

                if (isChecked) {
                    profileName.setBackgroundColor(SearchActivity.this.getResources().getColor(R.color.magenta_translucent));
                } else {
                    profileName.setBackgroundColor(SearchActivity.this.getResources().getColor(R.color.gray_dark_translucent));
                }
                if (isChecked) {
                    EventBus.getDefault().post(new EnableProfileEvent(profile));
                } else {
                    EventBus.getDefault().post(new DisableProfileEvent(profile));
                }
            }
        });

        profileCheckBox.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(final View v) {
                // The index is looked up at long-press time rather than when the tile is built,
                // because deleting an earlier tile shifts later ones. For example, deleting the
                // tile at index 1 moves the tile at index 3 to index 2. The long-press listener is
                // set on the checkbox, not on the whole tile.
                int viewPosition = SearchActivity.this.profileLayout.indexOfChild(profileView);
                SearchActivity.this.showEditProfileDialog(profile, viewPosition);
                return true;
            }
        });

        this.profileLayout.addView(profileView);
    }

    /**
     * Follows the same remove-then-show pattern as showNewProfileDialog. The position handed to
     * the dialog is a child index of profileLayout, the same kind of index that the delete and
     * rename handlers use with removeViewAt and getChildAt.
     */
    private void showEditProfileDialog(final Profile profile, int viewPosition) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction. We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        Fragment prev = this.getSupportFragmentManager().findFragmentByTag("editProfileDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        EditProfileDialogFragment newFragment = EditProfileDialogFragment.newInstance(profile, viewPosition);
        newFragment.show(ft, "editProfileDialog");
    }

    @Background
    protected void initContent() {
        this.stationAdapter.initLatLng(this.latitude, this.longitude);

        boolean myPointsIsEmpty = this.stationAdapter.initMyPoints();
        if (myPointsIsEmpty) {
            this.stationAdapter.initStations();
        }
        this.configureListViewTouchListener(this.enableSwipeToDismiss(this.searchEditText.getText().toString()));
        this.afterInit();
    }

    @UiThread
    protected void afterInit() {
        // The initial filter uses the untrimmed text, while the text watcher added by
        // configureSearchBar trims it. The watcher is only attached here, after loading, so edits
        // made while loading are picked up only through this first filter call.
        this.stationAdapter.getFilter().filter(this.searchEditText.getText().toString());
        this.configureSearchBar();
    }

    private void configureListViewTouchListener(final boolean enableSwipeToDismiss) {

        // Covers four cases. Disabling while installed removes the touch and scroll listeners.
        // Enabling while not installed adds them. The other two cases do nothing. Both active
        // branches set the end-of-list listener back to this activity, which also resumes paging
        // that installNextStations may have switched off.
        if (!enableSwipeToDismiss) {
            if (this.hasOnTouchListener) {
                this.searchListView.setOnTouchListener(null);
                this.searchListView.setOnScrollListener(null);
                this.searchListView.setOnEndOfListListener(this);

                this.hasOnTouchListener = false;
            }
        } else if (!this.hasOnTouchListener) {
            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(this.searchListView, new SwipeDismissListViewTouchListener.OnDismissCallback() {
                @Override
                public void onDismiss(final ListView listView, final int[] reverseSortedPositions) {

                    // The positions arrive highest first, so removing one item does not shift the
                    // positions still to be handled. A null item returns at once, skipping
                    // notifyDataSetChanged and the refresh. A Station ends the loop after it is
                    // deleted, while reference points keep the loop going. For example, positions
                    // [5, 2] with a Station at 5 remove only position 5.
                    for (int position : reverseSortedPositions) {
                        GeolocatedObject item = SearchActivity.this.stationAdapter.getItem(position);
                        if (item == null) {
                            return;
                        } else if (item instanceof Station) {
                            final Station stationRemoved = (Station) item;
                            SearchActivity.this.stationAdapter.removeStation(stationRemoved);
                            SearchActivity.this.favoriteStationService.delete(stationRemoved);
                            EventBus.getDefault().post(new RemoveStationEvent(stationRemoved));
                            break;
                        } else if (item instanceof GeolocatedObject) {
                            final GeolocatedObject referencePointRemoved = item;
                            SearchActivity.this.stationAdapter.removeReferencePoint(referencePointRemoved);
                            SearchActivity.this.referencePointService.delete(referencePointRemoved);
                            EventBus.getDefault().post(new RemoveReferencePointEvent(referencePointRemoved));
                        }
                    }
                    SearchActivity.this.stationAdapter.notifyDataSetChanged();

                    // This re-checks the swipe condition after a deletion. If the last favourite
                    // was just removed, hasFavorite turns false and the swipe listeners are taken
                    // off the list.
                    SearchActivity.this.refreshListViewTouchListener();
                }
            });
            this.searchListView.setOnTouchListener(touchListener);
            OnScrollListener swipeDismissScrollListener = touchListener.makeScrollListener();
            this.searchListView.setOnScrollListener(swipeDismissScrollListener);
            this.searchListView.setOnEndOfListListener(this);

            this.hasOnTouchListener = true;
        }
    }

    @UiThread
    protected void refreshListViewTouchListener() {
        this.configureListViewTouchListener(this.enableSwipeToDismiss(this.searchEditText.getText().toString()));
    }

    private void configureSearchBar() {
        // Search bar configuration
        this.searchEditText.setOnEditorActionListener(this);
        this.searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The filter gets trimmed text, but the swipe check gets the raw text. For
                // example, typing two spaces filters as if the box were empty, yet
                // swipe-to-dismiss stays disabled because the raw string is not empty.
                SearchActivity.this.stationAdapter.getFilter().filter(s.toString().trim());

                SearchActivity.this.configureListViewTouchListener(SearchActivity.this.enableSwipeToDismiss(s.toString()));
            }
        });
    }

    private boolean enableSwipeToDismiss(final String searchText) {
        // Deleting by swipe is therefore possible only on the unfiltered list, and only when it
        // shows favourites.
        return TextUtils.isEmpty(searchText) && this.stationAdapter.hasFavorite();
    }

    @ItemClick
    void searchListViewItemClicked(final int position) {
        // getItem may return null, and sendGeolocatedObjectResult turns that into RESULT_CANCELED
        // rather than an OK result without data.
        GeolocatedObject selectedGeolocatedObject = this.stationAdapter.getItem(position);
        this.sendGeolocatedObjectResult(selectedGeolocatedObject);
    }

    private void sendGeolocatedObjectResult(final GeolocatedObject geolocatedObject) {
        // setResult is called before finishActivity so that the caller receives the chosen result
        // when this activity finishes.
        Intent intent = new Intent();
        if (geolocatedObject != null) {
            intent.putExtra(GEOLOCATED_OBJECT_SEARCH_RESULT, geolocatedObject);
            this.setResult(Activity.RESULT_OK, intent);
        } else {
            this.setResult(Activity.RESULT_CANCELED, intent);
        }
        this.finishActivity();
    }

    private void finishActivity() {
        // The keyboard is hidden before finish, while the search field still has its window token.
        // The fade animation is applied right after finish so that it replaces the default exit
        // transition.
        this.hideKeyboard();

        this.finish();
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent event) {
        boolean handled = false;
        // Only the keyboard's search action is handled. Any other action returns false and is left
        // to the default handling. The progress dialog is created on the UI thread and passed
        // along so that processResult can dismiss it once the geocoding finishes.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String address = textView.getText().toString();
            ProgressDialog progressDialog = ProgressDialog.show(this, this.getString(R.string.pleaseWait), this.getString(R.string.searchFor, address));
            this.retrieveFromAddress(address, progressDialog);
            handled = true;
        }
        return handled;
    }

    @Background
    protected void retrieveFromAddress(final String address, final ProgressDialog progressDialog) {

        // Runs on a background thread. Any caught exception leaves the response null, so the user
        // sees the "no result" toast. The two Jackson exceptions are caught before IOException,
        // which they extend; catching them later would make those clauses unreachable.
        GoogleGeoCodeResponse googleGeoCodeResponse = null;
        try {
            googleGeoCodeResponse = this.referencePointService.retrieveFromAddress(address);
        } catch (JsonParseException e) {
            LogWrapper.error(this.getClass(), "An error occur during the Json parsing.", e);
        } catch (JsonMappingException e) {
            LogWrapper.error(this.getClass(), "An error occur during the Json mapping.", e);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.processResult(googleGeoCodeResponse, address, progressDialog);
    }

    @UiThread
    protected void processResult(final GoogleGeoCodeResponse googleGeoCodeResponse, final String address, final ProgressDialog progressDialog) {
        // A null response keeps the screen open and shows a toast with the address. A non-null
        // response closes the screen with RESULT_OK.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (googleGeoCodeResponse == null) {
            Toast.makeText(this, this.getString(R.string.noResultForAddress, address), Toast.LENGTH_SHORT).show();
        } else {
            this.sendGoogleGeoCodeResponseResult(googleGeoCodeResponse);
        }
    }

    private void sendGoogleGeoCodeResponseResult(final GoogleGeoCodeResponse googleGeoCodeResponse) {
        Intent intent = new Intent();
        if (googleGeoCodeResponse != null) {
            intent.putExtra(ADDRESS_SEARCH_RESULT, googleGeoCodeResponse);
            this.setResult(Activity.RESULT_OK, intent);
        } else {
            this.setResult(Activity.RESULT_CANCELED, intent);
        }
        this.finishActivity();
    }

    @Override
    public void onBackPressed() {
        this.finishActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Analytics start and stop are guarded by the same debuggable check, so a tracked session
        // is always both opened and closed.
        if (!ApplicationUtils.isDebuggable(this.getApplicationContext())) {
            EasyTracker.getInstance().activityStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!ApplicationUtils.isDebuggable(this.getApplicationContext())) {
            EasyTracker.getInstance().activityStop(this);
        }
    }

    @Override
    @UiThread
    public void onFilteringStationsList() {
        // Called by the adapter when filtering starts and run on the UI thread. The right padding
        // is set to the progress bar's width so that typed text does not run under the spinner,
        // and onFilterStationsListFinished sets it back to 0. Paging is also turned back on for
        // the new filter result.
        int paddingRight = this.searchEditTextProgressBar.getWidth();
        this.searchEditText.setCompoundDrawablePadding(this.getResources().getDimensionPixelSize(R.dimen.search_bar_drawable_padding));
        this.searchEditText.setPadding(this.searchEditText.getPaddingLeft(), this.searchEditText.getPaddingTop(), paddingRight, this.searchEditText.getPaddingBottom());
        this.searchEditTextProgressBar.setVisibility(View.VISIBLE);

        this.searchListView.setOnEndOfListListener(this);
    }

    @Override
    @UiThread
    public void onFilterStationsListFinished() {
        this.searchEditTextProgressBar.setVisibility(View.GONE);
        this.searchEditText.setCompoundDrawablePadding(this.getResources().getDimensionPixelSize(R.dimen.search_bar_drawable_padding));
        this.searchEditText.setPadding(this.searchEditText.getPaddingLeft(), this.searchEditText.getPaddingTop(), 0, this.searchEditText.getPaddingBottom());
    }

    @Override
    public void onEndOfList() {
        // Show load at the end of list
        this.showIndeterminateProgress(true);
        this.loadNextStations();
    }

    @Background
    protected void loadNextStations() {
        String constraint = this.searchEditText.getText().toString();
        if (!TextUtils.isEmpty(constraint)) {
            this.installNextStations(this.allStationsService.byName(constraint, this.stationAdapter.getCount() - 1, StationAdapter.NUMBER_LIST_ELEMENTS));
        } else if (!this.stationAdapter.hasFavorite()) {
            this.installNextStations(this.allStationsService.all(this.stationAdapter.getCount() - 1, StationAdapter.NUMBER_LIST_ELEMENTS));
        } else {
            this.installNextStations(new ArrayList<Station>());
        }
    }

    private void showIndeterminateProgress(final boolean visibility) {
        this.stationAdapter.showIndeterminateProgress(visibility);
    }

    @UiThread
    protected void installNextStations(final List<Station> stations) {
        if (stations.isEmpty()) {
            this.searchListView.setOnEndOfListListener(null);
        }
        this.showIndeterminateProgress(false);
        this.stationAdapter.addAll(stations);
    }

    public void onEvent(final ProfileCreatedEvent event) {
        // A null profile is ignored. Otherwise the new tile is appended after the existing tiles,
        // so earlier child indexes are not shifted.
        Profile profile = event.profile;
        if (profile != null) {
            this.addProfileView(profile);
        }
    }

    public void onEvent(final DeleteProfileEvent event) {
        // The event's index refers to a child of profileLayout, where index 0 is the new-profile
        // tile. Deleting an activated profile also posts DisableProfileEvent, so subscribers
        // handle the deletion as a deactivation.
        Profile profile = event.profile;
        int viewPosition = event.viewPosition;
        if (profile != null) {
            this.profileService.delete(profile);
            this.profileLayout.removeViewAt(viewPosition);

            if (profile.isActivated()) {
                EventBus.getDefault().post(new DisableProfileEvent(profile));
            }
        }
    }

    public void onEvent(final RenameProfileEvent event) {
        // The rename is ignored when the profile is null or the new name is empty. Otherwise the
        // name is saved and the tile at the given index is relabelled in place.
        Profile profile = event.profile;
        String profileName = event.profileName;
        int viewPosition = event.viewPosition;
        if (profile != null && !TextUtils.isEmpty(profileName)) {
            profile.setName(profileName);
            this.profileService.updateProfile(profile);

            View profileView = this.profileLayout.getChildAt(viewPosition);
            TextView profileNameTextView = (TextView) profileView.findViewById(R.id.profileName);
            profileNameTextView.setText(profileName);
        }
    }

    public void onEventMainThread(final RestartEvent event) {
        // The onEventMainThread form makes EventBus deliver this event on the main thread, so the
        // toast and the relaunch are safe to do here. The app's launch intent is started with
        // FLAG_ACTIVITY_CLEAR_TOP, and then this activity finishes itself.
        String message = event.message;
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

        Intent intent = this.getBaseContext().getPackageManager().getLaunchIntentForPackage(this.getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here stops EventBus from delivering events to this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
