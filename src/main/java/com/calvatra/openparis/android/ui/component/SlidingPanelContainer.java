/*
 * Hosts a bottom sliding panel with a header strip, a row of top buttons sitting just above it, a
 * navigation layout and a search bar, and moves them between four resting positions: closed,
 * small, intermediate and full. Touches on the panel, and on the top buttons once a station is
 * selected, drag these views by raw-Y deltas. On release the gesture is classed as a tap or an
 * up/down swipe, and changeSlidingPanelState starts Slider animations toward the chosen position.
 * The new state is committed, and the listener told, only after the animation delay; onLayout
 * reapplies the offsets for the committed state. It also shows and hides an all-lines grid menu
 * fed by AllLinesMenuAdapter.
 */
package com.calvatra.openparis.android.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.model.Couple;
import com.calvatra.openparis.android.model.Line;
import com.calvatra.openparis.android.ui.Slider;
import com.calvatra.openparis.android.ui.adapter.AllLinesMenuAdapter;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.Touch;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.List;

@EViewGroup
public class SlidingPanelContainer extends FrameLayout {

    /**
     * Fraction of the container height the panel covers at INTERMEDIATE; the panel top is height ×
     * (1 − 0.75), e.g. 250 for a 1000 px container.
     */
    public static final double INTERMEDIATE_PANEL_HEIGHT_RATIO = 0.75;

    /**
     * Pixel threshold used twice: a single move step must reach it to set the swipe direction, and
     * a whole gesture shorter than it counts as a tap.
     */
    public static final double SWIPE_MIN_DISTANCE = 10.0;

    public enum SlidingPanelState {
        CLOSED, // closed panel
        SMALL, // small panel (close panel - panel header height)
        /**
         * Panel top at a quarter of the container height (see INTERMEDIATE_PANEL_HEIGHT_RATIO).
         */
        INTERMEDIATE,
        FULL
        // panel when the panel is sliding to the top of the screen
    }

    /**
     * Direction of the last move step that was at least SWIPE_MIN_DISTANCE long; reset to NONE at
     * the end of every gesture.
     */
    private static enum SwipeState {
        NONE, SWIPE_UP, SWIPE_DOWN
    }

    /**
     * Committed resting state; it changes only in the delayed runnable of
     * dispatchPanelStateChanged, so during an animation it still holds the previous state.
     */
    private SlidingPanelState state = SlidingPanelState.CLOSED;

    private SwipeState currentSwipeState = SwipeState.NONE;

    @ViewById
    View panelHeader;

    @ViewById
    View panel;

    @ViewById
    LinearLayout allLinesMenuLayout;

    @ViewById
    RelativeLayout navigationLayout;

    @ViewById
    View panelTopButtons;

    @ViewById
    RelativeLayout searchBar;

    @ViewById
    View pieMenu;

    @ViewById
    GridView allLinesMenuGridView;

    @Bean
    AllLinesMenuAdapter allLinesMenuAdapter;

    private OnPanelStateChangedListener onPanelStateChangedListener;

    /**
     * Gate for dragging by the top buttons: while false, panelTopButtonsTouched returns false and
     * does not consume the touch.
     */
    private boolean hasSelectedStation = false;

    /**
     * True from showAllLinesMenu until the hide delay ends; makes onLayout reposition the search
     * bar even when the panel is not open.
     */
    private boolean isShowingAllLinesMenu = false;

    /**
     * Raw screen Y of the previous move event and of ACTION_DOWN; raw coordinates stay stable
     * while the touched view itself is being offset under the finger.
     */
    private float yOnLastTouch;
    private float yOnFirstTouch;

    public SlidingPanelContainer(Context context) {
        super(context);
    }

    public SlidingPanelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingPanelContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout puts children back at their laid-out positions, dropping earlier offsets,
        // so each view is shifted by the difference between its state target and its fresh top.
        super.onLayout(changed, l, t, r, b);

        LogWrapper.info(SlidingPanelContainer.class, "onLayout(changed=" + changed + "l=" + l + "t=" + t + "r=" + r + "b=" + b
                + ")");

        if (state == SlidingPanelState.INTERMEDIATE || state == SlidingPanelState.FULL || isShowingAllLinesMenu) {
            moveSearchBarVerticaly(getSearchBarTopPosition() - searchBar.getTop());
        }

        movePanelVerticaly(getPanelTopPosition() - panel.getTop());
        // The top buttons sit directly above the panel, so their target top is the panel top minus
        // their own height.
        movePanelTopButtonsVerticaly(getPanelTopPosition() - panelTopButtons.getHeight() - panelTopButtons.getTop());
        moveNavigationLayoutVerticaly(getNavigationLayoutTopPosition() - navigationLayout.getTop());
    }

    @AfterViews
    void afterViews() {
        allLinesMenuGridView.setAdapter(allLinesMenuAdapter);
    }

    /**
     * @return {@link SlidingPanelState}
     */
    public SlidingPanelState getState() {
        return state;
    }

    /**
     * The sliding panel is sliding to the top of the screen when returning the
     * position for {@link SlidingPanelState#FULL}
     */
    private int getFullPanelTopPosition() {
        return 0;
    }

    private int getIntermediatePanelTopPosition() {
        // Example: height 1000 gives (int)(1000 × 0.25) = 250.
        return (int) (getClosePanelTopPosition() * (1 - INTERMEDIATE_PANEL_HEIGHT_RATIO));
    }

    private int getSmallPanelTopPosition() {
        // Leaves only the header visible: height 1000 and header 100 give 900.
        return getClosePanelTopPosition() - panelHeader.getHeight();
    }

    private int getClosePanelTopPosition() {
        // Container height, so a closed panel's top sits at the bottom edge, fully out of view.
        return getHeight();
    }

    private int getPanelTopPosition() {
        int top = 0;

        switch (state) {
        case CLOSED:
            top = getClosePanelTopPosition();
            break;
        case SMALL:
            top = getSmallPanelTopPosition();
            break;
        case INTERMEDIATE:
            top = getIntermediatePanelTopPosition();
            break;
        case FULL:
            top = getFullPanelTopPosition();
            break;
        }

        return top;
    }

    private int getSearchBarTopPosition() {
        return -(getSmallPanelTopPosition() - searchBar.getBottom());
    }

    private int getNavigationLayoutTopPosition() {
        int top = 0;

        // INTERMEDIATE and FULL share target 0; CLOSED and SMALL place the navigation layout lower
        // by the panel's distance from the intermediate position.
        switch (state) {
        case CLOSED:
            top = getCloseNavigationLayoutTopPosition();
            break;
        case SMALL:
            top = getSmallNavigationLayoutTopPosition();
            break;
        case INTERMEDIATE:
            top = getFullNavigationLayoutTopPosition();
            break;
        case FULL:
            top = getFullNavigationLayoutTopPosition();
            break;
        }

        return top;
    }

    private int getInitialSearchBarBottomPosition() {
        return searchBar.getHeight();
    }

    private int getOpenNavigationLayoutTopPosition() {
        return 0;
    }

    private int getFullNavigationLayoutTopPosition() {
        return 0;
    }

    private int getSmallNavigationLayoutTopPosition() {
        // Keeps the navigation layout's offset equal to the panel's distance from INTERMEDIATE:
        // 900 − 250 = 650 with the sample sizes.
        return getSmallPanelTopPosition() - getIntermediatePanelTopPosition();
    }

    private int getCloseNavigationLayoutTopPosition() {
        // 1000 − 250 = 750 with the sample sizes, so the navigation layout moves in step with the
        // panel between closed and intermediate.
        return getClosePanelTopPosition() - getIntermediatePanelTopPosition();
    }

    /**
     * Moves up or down the panel by dy.
     * 
     * @param dy
     *            the y amount to move the panel.
     */
    private void movePanelVerticaly(int dy) {
        // The panel is offset before the search bar call because moveSearchBarVerticaly checks the
        // panel's already-updated top.
        panel.offsetTopAndBottom(dy);

        moveSearchBarVerticaly(dy);
    }

    /**
     * Moves up or down the panelTopButtons by dy.
     * 
     * @param dy
     *            the y amount to move the panelTopButtons.
     */
    private void movePanelTopButtonsVerticaly(int dy) {
        panelTopButtons.offsetTopAndBottom(dy);
    }

    /**
     * Moves up or down the navigationLayout by dy.
     * 
     * @param dy
     *            the y amount to move the navigationLayout.
     */
    private void moveNavigationLayoutVerticaly(int dy) {
        navigationLayout.offsetTopAndBottom(dy);
    }

    /**
     * Moves up or down the searchBar by dy. <br/>
     * Can't move down the searchBar below its initial bottom position, and
     * only moves it while the panel is above its small position.
     * 
     * @param dy
     *            the y amount to move the searchBar.
     */
    private void moveSearchBarVerticaly(int dy) {
        // Example: search bar height 80 and bottom 80; dy +20 gives 100 > 80, so it stays, while
        // dy −20 moves it only if the panel top is above the small position.
        if ((searchBar.getBottom() + dy) <= getInitialSearchBarBottomPosition() && (panel.getTop() < getSmallPanelTopPosition())) {
            searchBar.offsetTopAndBottom(dy);
        }
    }

    /**
     * Called when a station is chosen or cleared; enables or disables dragging from the top
     * buttons.
     */
    public void hasSelectedStation(boolean hasSelected) {
        hasSelectedStation = hasSelected;
    }

    @Touch
    boolean panelTouched(MotionEvent e) {
        LogWrapper.debug(SlidingPanelContainer.class, "SlidingPanel.onTouch(x=" + e.getX() + ", y=" + e.getY() + ")");

        return onTouchPanelOrPanelTopButtons(e);
    }

    @Touch
    boolean panelTopButtonsTouched(MotionEvent e) {
        // Returning false leaves the touch unconsumed so other listeners or views can take it.
        if (hasSelectedStation) {
            LogWrapper.debug(SlidingPanelContainer.class, "PanelTopButtons.onTouch(x=" + e.getX() + ", y=" + e.getY() + ")");
            return onTouchPanelOrPanelTopButtons(e);
        } else {
            return false;
        }
    }

    private boolean onTouchPanelOrPanelTopButtons(MotionEvent e) {
        // ACTION_MASK strips the pointer index bits so multi-touch actions compare by type; other
        // actions fall through and change nothing.
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            onActionDown(e);
            break;
        case MotionEvent.ACTION_UP:
            onActionUp();
            break;
        case MotionEvent.ACTION_MOVE:
            onActionMove(e);
            invalidate();
            break;
        }
        // Always consuming the event keeps the panel receiving the later MOVE and UP events of the
        // same gesture.
        return true;
    }

    private void onActionDown(MotionEvent e) {
        yOnFirstTouch = e.getRawY();
        // Both positions start equal so the first move step is measured from the touch-down point.
        yOnLastTouch = yOnFirstTouch;
    }

    private void onActionMove(MotionEvent e) {
        final float currentYTouch = e.getRawY();
        // Truncated to whole pixels; positive means the finger moved down, negative up.
        final int amountToMoveVertically = (int) (currentYTouch - yOnLastTouch);

        LogWrapper.debug(getClass(), "onActionMove(lastYTouch=" + yOnLastTouch + ", currentYTouch=" + currentYTouch + ")");

        // Example: last 500 and current 480 give −20; a panel at 300 moves to 280, still below
        // 250, so the navigation layout follows, and since |−20| ≥ 10 the swipe becomes SWIPE_UP.
        final int panelTopPositionAfterMoving = panel.getTop() + amountToMoveVertically;

        // The drag stops at the top: a step that would lift the panel above 0 is dropped entirely,
        // while the swipe state and last Y still update below.
        if (panelTopPositionAfterMoving >= getFullPanelTopPosition()) {
            movePanelVerticaly(amountToMoveVertically);
            movePanelTopButtonsVerticaly(amountToMoveVertically);
            // move the navigationLayout only while the panel stays below the
            // intermediate position
            if (panelTopPositionAfterMoving > getIntermediatePanelTopPosition()) {
                moveNavigationLayoutVerticaly(amountToMoveVertically);
            }
            // otherwise pin the navigationLayout to the top
            else {
                // Offsetting by minus its top puts the navigation layout exactly at 0.
                moveNavigationLayoutVerticaly(-navigationLayout.getTop());
            }

            // hide or show panelTopButtons if the panel is sliding to the top
            if (panelTopPositionAfterMoving < getSmallPanelTopPosition()) {
                hidePanelTopButtonsIfNeeded();
            } else {
                showPanelTopButtonsIfNeeded();
            }
        }

        // yOnLastTouch is updated after every move, even a rejected one, so the next delta follows
        // the finger rather than the panel.
        computeSwipeState(yOnLastTouch, currentYTouch);
        yOnLastTouch = currentYTouch;
    }

    private void computeSwipeState(float lastTouch, float currentTouch) {
        // Steps shorter than the threshold leave the previous direction in place, so a slow final
        // drift does not flip a fast swipe.
        if (Math.abs(lastTouch - currentTouch) < SWIPE_MIN_DISTANCE) {
            return;
        }

        if (currentTouch < lastTouch) {
            setSwipeState(SwipeState.SWIPE_UP);
        } else if (currentTouch > lastTouch) {
            setSwipeState(SwipeState.SWIPE_DOWN);
        }
    }

    private void setSwipeState(SwipeState swipeState) {
        if (currentSwipeState != swipeState) {
            currentSwipeState = swipeState;
            LogWrapper.debug(getClass(), "New SwipeState=" + currentSwipeState.toString());
        }
    }

    private void onActionUp() {
        // if the travel distance is below the swipe threshold, the user
        // has clicked on the screen, not slided
        if (Math.abs(yOnFirstTouch - yOnLastTouch) < SWIPE_MIN_DISTANCE) {
            onPanelClick();
        }
        // Move the panel according to the swipe direction
        else {
            // The direction of the last long step decides, not the net travel from the touch-down
            // point.
            if (currentSwipeState == SwipeState.SWIPE_UP) {
                onPanelSwipeUp();
            } else if (currentSwipeState == SwipeState.SWIPE_DOWN) {
                onPanelSwipeDown();
            }
            // case when ACTION_UP is called without ACTION_MOVE
            else if (currentSwipeState == SwipeState.NONE) {
                // No step reached the threshold, so the net travel decides: a finger that ended
                // higher than it started means up.
                if (yOnLastTouch < yOnFirstTouch) {
                    onPanelSwipeUp();
                } else {
                    onPanelSwipeDown();
                }
            }
        }

        // Reset so the next gesture starts without a direction.
        setSwipeState(SwipeState.NONE);
    }

    /**
     * Minimize or maximize sliding panel to intermediate state.
     */
    private void onPanelClick() {
        // Reads the committed state, which still holds the old value while a previous transition
        // is animating.
        if (state == SlidingPanelState.SMALL) {
            changeSlidingPanelState(SlidingPanelState.INTERMEDIATE);
        } else {
            changeSlidingPanelState(SlidingPanelState.SMALL);
        }
    }

    /**
     * The sliding panel needs to reach:
     * <ol>
     * <li>{@link SlidingPanelState#SMALL} state if currently at
     * {@link SlidingPanelState#CLOSED} state</li>
     * <li>{@link SlidingPanelState#INTERMEDIATE} state if currently at
     * {@link SlidingPanelState#SMALL} state</li>
     * <li>{@link SlidingPanelState#FULL} state if currently at
     * {@link SlidingPanelState#INTERMEDIATE} state</li>
     * </ol>
     */
    private void onPanelSwipeUp() {
        // The target depends on where the panel top is now: with the sample sizes a release at 950
        // goes to SMALL, at 600 to INTERMEDIATE, and at 100 to FULL.
        if (panel.getTop() >= getSmallPanelTopPosition()) {
            changeSlidingPanelState(SlidingPanelState.SMALL);
        } else if (panel.getTop() >= getIntermediatePanelTopPosition()) {
            changeSlidingPanelState(SlidingPanelState.INTERMEDIATE);
        } else {
            changeSlidingPanelState(SlidingPanelState.FULL);
        }
    }

    /**
     * The sliding panel needs to reach:
     * <ol>
     * <li>{@link SlidingPanelState#INTERMEDIATE} state if currently at
     * {@link SlidingPanelState#FULL} state</li>
     * <li>{@link SlidingPanelState#SMALL} state if currently at
     * {@link SlidingPanelState#INTERMEDIATE} state</li>
     * <li>{@link SlidingPanelState#CLOSED} state if currently at
     * {@link SlidingPanelState#SMALL} state</li>
     * </ol>
     */
    private void onPanelSwipeDown() {
        // Mirror of the swipe-up rule with ≤ tests: a release at 100 goes to INTERMEDIATE, at 600
        // to SMALL, and at 950 to CLOSED.
        if (panel.getTop() <= getIntermediatePanelTopPosition()) {
            changeSlidingPanelState(SlidingPanelState.INTERMEDIATE);
        } else if (panel.getTop() <= getSmallPanelTopPosition()) {
            changeSlidingPanelState(SlidingPanelState.SMALL);
        } else {
            changeSlidingPanelState(SlidingPanelState.CLOSED);
        }
    }

    private void hidePanelTopButtonsIfNeeded() {
        // The fade is started before hiding; a parent still draws a child with a running
        // animation, so the fade-out shows.
        if (panelTopButtons.getVisibility() != INVISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            panelTopButtons.startAnimation(anim);
            panelTopButtons.setVisibility(INVISIBLE);
        }
    }

    private void showPanelTopButtonsIfNeeded() {
        if (panelTopButtons.getVisibility() != VISIBLE) {
            // Made visible before the fade-in starts so the fading view is drawn.
            panelTopButtons.setVisibility(VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            panelTopButtons.startAnimation(anim);
        }
    }

    public void changeSlidingPanelState(SlidingPanelState newState) {
        // Animations start here; CLOSED, and any value not listed, reach the default branch and
        // close the panel.
        switch (newState) {
        case FULL:
            openFullPanel();
            break;
        case INTERMEDIATE:
            openIntermediatePanel();
            break;
        case SMALL:
            openSmallPanel();
            break;
        // When closed
        default:
            closePanel();
            break;
        }

        // The state field is updated only later, after the animation time.
        dispatchPanelStateChanged(newState);
    }

    /**
     * Slide the sliding panel to the top of the screen.
     */
    private void openFullPanel() {
        final int panelTopPosition = getFullPanelTopPosition();

        LogWrapper.info(SlidingPanelContainer.class, "Openning Full Panel [from=" + panel.getTop() + " toY=" + panelTopPosition
                + "]");

        // The distance is taken from the panel's current top, so the search bar slides the same
        // distance as the panel.
        slideSearchBar(panelTopPosition - panel.getTop());
        slidePanel(panelTopPosition);
        slideNavigationLayout(getOpenNavigationLayoutTopPosition());
    }

    /**
     * Display the sliding panel and trigger sliding animation to intermediate
     * position.
     */
    private void openIntermediatePanel() {
        final int panelTopPosition = getIntermediatePanelTopPosition();

        LogWrapper.info(SlidingPanelContainer.class, "Openning Intermediate Panel [from=" + panel.getTop() + " toY="
                + panelTopPosition + "]");

        // The buttons are hidden because the panel opens above the small position, matching the
        // drag rule in onActionMove.
        hidePanelTopButtonsIfNeeded();
        slideSearchBar(panelTopPosition - panel.getTop());
        slidePanel(panelTopPosition);
        slideNavigationLayout(getOpenNavigationLayoutTopPosition());
    }

    /**
     * Trigger sliding animation of the sliding panel to its small position at
     * the bottom.
     */
    private void openSmallPanel() {
        final int panelTopPosition = getSmallPanelTopPosition();

        LogWrapper.info(SlidingPanelContainer.class, "Openning Bottom Panel [from=" + panel.getTop() + " toY="
                + panelTopPosition + "]");

        showPanelTopButtonsIfNeeded();
        slidePanel(panelTopPosition);
        slideSearchBarToItsInitialPosition();
        slideNavigationLayout(getSmallNavigationLayoutTopPosition());
    }

    /**
     * Slide the panel to the bottom of the screen.
     */
    private void closePanel() {
        final int panelTopPosition = getClosePanelTopPosition();

        LogWrapper.info(SlidingPanelContainer.class, "Closing Panel [from=" + panel.getTop() + " toY=" + panelTopPosition + "]");

        showPanelTopButtonsIfNeeded();
        slidePanel(panelTopPosition);
        slideSearchBarToItsInitialPosition();
        slideNavigationLayout(getCloseNavigationLayoutTopPosition());
    }

    private void slideSearchBar(int dy) {
        // A new Slider is created per animation and started from the view's current top to the
        // target.
        Slider slider = new Slider(getContext(), searchBar, this);
        slider.start(searchBar.getTop(), searchBar.getTop() + dy);
    }

    private void slideSearchBarToItsInitialPosition() {
        // Skipped when the bottom already matches the search bar's height.
        if (searchBar.getBottom() != getInitialSearchBarBottomPosition()) {
            Slider slider = new Slider(getContext(), searchBar, this);
            slider.start(searchBar.getBottom(), getInitialSearchBarBottomPosition());
        }
    }

    private void slidePanel(int panelTopPosition) {
        Slider slider = new Slider(getContext(), panel, this);
        slider.start(panel.getTop(), panelTopPosition);

        // The top buttons follow to just above the panel's target top.
        slidePanelTopButtons(panelTopPosition - panelTopButtons.getHeight());
    }

    private void slidePanelTopButtons(int panelTopButtonsTopPosition) {
        Slider slider = new Slider(getContext(), panelTopButtons, this);
        slider.start(panelTopButtons.getTop(), panelTopButtonsTopPosition);
    }

    private void slideNavigationLayout(int toY) {
        Slider slider = new Slider(getContext(), navigationLayout, this);
        slider.start(navigationLayout.getTop(), toY);
    }

    private void dispatchPanelStateChanged(final SlidingPanelState newState) {
        // update the state and notify the listener once the animation is over
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the state already equals newState, nothing is assigned and the listener is
                // not called.
                if (state != newState) {
                    state = newState;

                    if (onPanelStateChangedListener != null) {
                        onPanelStateChangedListener.onSlidingPanelStateChanged(newState);
                    }
                }
            }
        }, getResources().getInteger(R.integer.animationTime));
    }

    public void changeAllLinesMenuVisibility(boolean isVisible, List<Couple<Line, Boolean>> lines) {
        if (isVisible) {
            showAllLinesMenu(lines);
        } else {
            hideAllLinesMenu();
        }
    }

    private void showAllLinesMenu(List<Couple<Line, Boolean>> lines) {
        isShowingAllLinesMenu = true;

        // Sliding by minus the bottom raises the search bar until its bottom reaches 0, out of
        // view at the top.
        final int dy = searchBar.getBottom();

        slideSearchBar(-dy);

        // The menu appears only after the animation delay, once the search bar has slid away.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                allLinesMenuLayout.setVisibility(VISIBLE);
                allLinesMenuLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom));
            }
        }, getResources().getInteger(R.integer.animationTime));

        // Adapter data is replaced at once, before the menu becomes visible.
        allLinesMenuAdapter.setLines(lines);
        allLinesMenuAdapter.notifyDataSetChanged();
    }

    private void hideAllLinesMenu() {
        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);

        // Starting the slide-out before GONE lets it play on the disappearing layout.
        allLinesMenuLayout.startAnimation(anim);
        allLinesMenuLayout.setVisibility(GONE);

        // The search bar returns and the flag clears only after the slide-out duration, so until
        // then onLayout still treats the menu as shown.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                slideSearchBarToItsInitialPosition();
                isShowingAllLinesMenu = false;
            }
        }, anim.getDuration());
    }

    public void setOnPanelStateChangedListener(OnPanelStateChangedListener listener) {
        onPanelStateChangedListener = listener;
    }

    /**
     * Called from the delayed runnable of dispatchPanelStateChanged, only when the committed state
     * actually changes.
     */
    public static interface OnPanelStateChangedListener {
        void onSlidingPanelStateChanged(SlidingPanelState newPanelState);
    }

    /**
     * Runs off the UI thread; sets the flag of the first line whose name equals lineName, then
     * requests a UI-thread refresh. A null list returns without refreshing, while no match still
     * refreshes.
     */
    @Background
    public void checkLineInAllLinesMenu(String lineName) {
        List<Couple<Line, Boolean>> lines = allLinesMenuAdapter.getLines();

        if (lines != null) {
            for (Couple<Line, Boolean> line : lines) {
                if (line.first.getLineName().equals(lineName)) {
                    line.second = true;
                    break;
                }
            }
        } else {
            return;
        }

        refreshAllLinesMenuAdapter();
    }

    /**
     * Runs on the UI thread, so notifyDataSetChanged is called from there.
     */
    @UiThread
    protected void refreshAllLinesMenuAdapter() {
        allLinesMenuAdapter.notifyDataSetChanged();

    }

}
