/*
 * Plays a scripted scene: a droid rises from the bottom edge and a bus crosses from the right.
 * When they meet, a boom fades while the droid spins and curves away, and then a logo and two text
 * lines settle in the centre. Each onLayout resets the six children to their starting offsets, and
 * the first layout where the second text fits builds and starts the animations once. The bus's
 * update callback starts the second animator set, and the end of the text animation notifies the
 * registered EasterEggAnimationListener after a delay.
 */
package com.calvatra.openparis.android.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.ui.animation.AnimatorPath;
import com.calvatra.openparis.android.ui.animation.PathEvaluator;
import com.calvatra.openparis.android.ui.animation.PathPoint;
import com.calvatra.openparis.android.ui.listener.EasterEggAnimationListener;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.animation.AnimatorProxy;

@EViewGroup
public class EasterEggView extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {

	private static final int BOOM_ANIMATION_DURATION = 500;
	private static final int BUS_ANIMATION_DURATION = 2000;
	private static final int DROID_ANIMATION_DURATION = 1500;
	private static final int ANIMATION_END_DELAY = 1500;
	private static final int BUS_ANIMATION_START_DELAY = 600;
	private static final int SHOW_DROID_ANIMATION_DURATION = 500;
	private static final int SHOW_DROID_ANIMATION_START_DELAY = 1000;
	private static final int OPENPARIS_LOGO_ANIMATION_DURATION = 1000;
	private static final int OPENPARIS_TEXT_ANIMATION_DURATION = 300;

	/**
	 * Set in startAnimations and never cleared, so later layouts do not rebuild or restart the
	 * animations.
	 */
	private boolean isAnimationsStarting = false;
	/**
	 * Never cleared once set, so the second animator set starts only once even though the bus
	 * keeps reporting frames.
	 */
	private boolean isDroidAnimationPlaying = false;

	@ViewById
	ImageView easterEggOpenparisLogo;

	@ViewById
	View easterEggBoom;

	@ViewById(R.id.easter_egg_text_1)
	TextView easterEggText1;

	@ViewById
	View easterEggDroid;

	@ViewById(R.id.easter_egg_text_2)
	TextView easterEggText2;

	@ViewById
	View easterEggBus;

	/**
	 * A quarter of the view width, recomputed on each layout; it sets the droid's starting offset
	 * and the scale of its curve path.
	 */
	private int droidMarginLeft = 0;

	/**
	 * Both are built in createAnimations; the second is started only from onAnimationUpdate, so it
	 * must exist before the bus moves.
	 */
	private AnimatorSet firstAnimatorSet;
	private AnimatorSet secondAnimatorSet;

	private EasterEggAnimationListener easterEggAnimationListener;

	public EasterEggView(Context context) {
		super(context);
	}

	public EasterEggView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EasterEggView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * super.onLayout sets each child's position afresh, so the offsets below never accumulate
	 * across passes. Order matters: the boom reads the droid's and the bus's edges, text 1 reads
	 * the logo's bottom, and text 2 reads text 1's bottom, each after its own offset.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.droidMarginLeft = getWidth() / 4;

		moveBusToItsInitialPosition();
		moveDroidToItsInitialPosition();
		moveBoomToItsInitialPosition();
		moveOpenParisToItsInitialPosition();
		moveOpenParisText1ToItsInitialPosition();
		moveOpenParisText2ToItsInitialPosition();
	}

	/**
	 * Moves the bus right by the view width, which is off screen from a layout left of 0, and down
	 * by the view height minus its own height.
	 */
	private void moveBusToItsInitialPosition() {
		easterEggBus.offsetLeftAndRight(getWidth());
		easterEggBus.offsetTopAndBottom(getHeight() - easterEggBus.getHeight());
	}

	/**
	 * Moving a full view height down hides the droid below the bottom edge until
	 * createShowDroidAnimation raises it by its own height.
	 */
	private void moveDroidToItsInitialPosition() {
		easterEggDroid.offsetLeftAndRight(droidMarginLeft);
		easterEggDroid.offsetTopAndBottom(getHeight());
	}

	private void moveBoomToItsInitialPosition() {
		easterEggBoom.offsetLeftAndRight(easterEggDroid.getRight() - easterEggBoom.getWidth());
		easterEggBoom.offsetTopAndBottom(easterEggBus.getTop() + easterEggBoom.getHeight() / 2);
	}

	/**
	 * From a layout position of 0,0 this centres the logo: an 800x1000 view and a 200x200 logo
	 * move it by 300 and 400.
	 */
	private void moveOpenParisToItsInitialPosition() {
		easterEggOpenparisLogo.offsetLeftAndRight(getWidth() / 2 - easterEggOpenparisLogo.getWidth() / 2);
		easterEggOpenparisLogo.offsetTopAndBottom(getHeight() / 2 - easterEggOpenparisLogo.getHeight() / 2);
	}

	private void moveOpenParisText1ToItsInitialPosition() {
		easterEggText1.offsetLeftAndRight(-easterEggText1.getWidth());
		easterEggText1.offsetTopAndBottom(easterEggOpenparisLogo.getBottom() + easterEggText1.getHeight() / 2);
	}

	/**
	 * text2RightPositionAfterAnimation is text 2's right edge after the translation applied by
	 * createOpenParisTextsAnimation. For a width of 800 and a 300-wide text whose right edge is
	 * 1100 after the offset, 1100 - 550 = 550, which fits. On overflow the logo and texts shrink,
	 * and setTextSize requests a new layout that repeats this check; otherwise the animations
	 * start.
	 */
	private void moveOpenParisText2ToItsInitialPosition() {
		easterEggText2.offsetLeftAndRight(getWidth());
		easterEggText2.offsetTopAndBottom(easterEggText1.getBottom() + easterEggText2.getHeight() / 2);

		int text2RightPositionAfterAnimation = easterEggText2.getRight() - (getWidth() / 2 + easterEggText2.getWidth() / 2);
		if (easterEggText2.getBottom() > getHeight() || text2RightPositionAfterAnimation > getWidth()) {
			this.refitLogoAndTexts(
					easterEggOpenparisLogo.getWidth(),
					easterEggOpenparisLogo.getHeight(),
					easterEggText1.getTextSize(),
					easterEggText1.getHeight(),
					easterEggText1.getWidth()
			);
		} else {
			if (!isAnimationsStarting) {
				startAnimations();
			}
		}
	}

	/**
	 * This recursion methods ensure that if text size or bitmaps ever exceed the container, we can make them smaller.
	 */
	private void refitLogoAndTexts(int logoWidth, int logoHeight, float textSize, int textHeight, int text2Width) {
		// Every call shrinks all sizes to 80%, truncating the integers, and recurses until the
		// centred logo plus three text heights fit the view height and the text width fits the
		// view width; only the last sizes are applied. Example: height 1000, logo 600 and text 150
		// give 500+240+360=1100, which is too tall, then 500+192+288=980, so logo 384 and text 96
		// are used.
		final int RESIZE_PERCENT = 80;

		int resizedLogoWidth = logoWidth * RESIZE_PERCENT / 100;
		int resizedLogoHeight = logoHeight * RESIZE_PERCENT / 100;
		int resizedTextHeight = textHeight * RESIZE_PERCENT / 100;
		int resizedText2Width = text2Width * RESIZE_PERCENT / 100;
		float resizedTextSize = textSize * RESIZE_PERCENT / 100f;

		// The branching during recursion consists on this "if". The recursion is escaped once everything fits.
		if ((getHeight() / 2 + resizedLogoHeight / 2 + resizedTextHeight * 3) > getHeight() || resizedText2Width > getWidth()) {
			refitLogoAndTexts(resizedLogoWidth, resizedLogoHeight, resizedTextSize, resizedTextHeight, resizedText2Width);
		} else {
			Drawable logoDrawable = easterEggOpenparisLogo.getDrawable();
			// The logo drawable must be a BitmapDrawable for this cast to succeed.
			Bitmap bitmap = ((BitmapDrawable) logoDrawable).getBitmap();
			Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, resizedLogoWidth, resizedLogoHeight, true);
			easterEggOpenparisLogo.setImageDrawable(new BitmapDrawable(getResources(), bitmapResized));
			// getTextSize returned pixels, so the scaled size is applied as pixels rather than the
			// default sp.
			easterEggText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, resizedTextSize);
			easterEggText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resizedTextSize);
		}
	}

	private void startAnimations() {
		isAnimationsStarting = true;

		createAnimations();

		launchFirstAnimatorSet();
	}

	/**
	 * In the first set the droid rises 1000 ms after start over 500 ms, then the bus waits 600 ms
	 * and crosses in 2000 ms. In the second set the boom, spin and curve start together, the logo
	 * waits for the 1500 ms spin, and the texts wait for the 1000 ms logo.
	 */
	private void createAnimations() {
		// First animator set
		Animator showDroidAnimation = createShowDroidAnimation();
		Animator busAnimation = createBusAnimation();

		firstAnimatorSet = new AnimatorSet();
		firstAnimatorSet.play(showDroidAnimation).before(busAnimation);

		// Second animator set
		Animator boomAnimation = createBoomAnimation();
		Animator rotationAndScalingDroidAnimation = createRotationAndScalingDroidAnimation();
		Animator droidCurveAnimation = createDroidCurveAnimation();
		Animator openParisAnimation = createOpenParisAnimation();
		Animator textsAnimation = createOpenParisTextsAnimation();

		secondAnimatorSet = new AnimatorSet();
		secondAnimatorSet.playTogether(boomAnimation, rotationAndScalingDroidAnimation, droidCurveAnimation);
		secondAnimatorSet.play(openParisAnimation).after(rotationAndScalingDroidAnimation);
		secondAnimatorSet.play(textsAnimation).after(openParisAnimation);
	}

	private void launchFirstAnimatorSet() {
		firstAnimatorSet.start();
	}

	private ObjectAnimator createShowDroidAnimation() {
		ObjectAnimator showDroidAnimator = ObjectAnimator.ofFloat(easterEggDroid, "translationY", -easterEggDroid.getHeight());
		showDroidAnimator.setDuration(SHOW_DROID_ANIMATION_DURATION);
		showDroidAnimator.setInterpolator(new OvershootInterpolator());
		showDroidAnimator.setStartDelay(SHOW_DROID_ANIMATION_START_DELAY);

		return showDroidAnimator;
	}

	private ObjectAnimator createBusAnimation() {
		// Moving by the view width plus the bus width carries the bus from just past the right
		// edge to just past the left; only this animator reports to onAnimationUpdate.
		ObjectAnimator busAnimator = ObjectAnimator.ofFloat(easterEggBus, "translationX", -(getWidth() + easterEggBus.getWidth()));
		busAnimator.setDuration(BUS_ANIMATION_DURATION);
		busAnimator.setInterpolator(new AccelerateInterpolator());
		busAnimator.setStartDelay(BUS_ANIMATION_START_DELAY);
		busAnimator.addUpdateListener(this);

		return busAnimator;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		if (!isDroidAnimationPlaying) {
			// ViewHelper.getX gives layout left plus translationX, so this fires on the first
			// frame where the bus's left edge reaches the droid's right edge.
			if (ViewHelper.getX(easterEggBus) <= easterEggDroid.getLeft() + easterEggDroid.getWidth()) {
				isDroidAnimationPlaying = true;
				secondAnimatorSet.start();
			}
		}
	}

	private Animator createBoomAnimation() {
		ObjectAnimator boomAnimation = ObjectAnimator.ofFloat(easterEggBoom, "alpha", 1, 0);
		boomAnimation.setDuration(BOOM_ANIMATION_DURATION);
		boomAnimation.setInterpolator(new AccelerateInterpolator());
		boomAnimation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				easterEggBoom.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				easterEggBoom.setVisibility(GONE);
			}
		});

		return boomAnimation;
	}

	private Animator createRotationAndScalingDroidAnimation() {
		// Scaling, rotating
		PropertyValuesHolder pvhSX = PropertyValuesHolder.ofFloat("scaleX", 0.3f);
		PropertyValuesHolder pvhSY = PropertyValuesHolder.ofFloat("scaleY", 0.3f);
		PropertyValuesHolder pvhRZ = PropertyValuesHolder.ofFloat("rotation", 0, -800);

		// Shrinks the droid to 30% while turning it 800 degrees counter-clockwise; the proxy
		// stands in for view properties on older platforms.
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
				AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(easterEggDroid) : easterEggDroid,
				pvhSX, pvhSY, pvhRZ);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setDuration(DROID_ANIMATION_DURATION);

		return animator;
	}

	private Animator createDroidCurveAnimation() {
		AnimatorPath path = new AnimatorPath();
		// Coordinates are translations: the path starts at (0, -droid height), where the rise left
		// the droid, and ends a margin plus a droid width to the left and a quarter view height
		// up. A width of 800 gives a margin of 200 and control x values of -100 and -150.
		path.moveTo(0, -easterEggDroid.getHeight());
		path.curveTo(-(droidMarginLeft / 2), -(getHeight() / 4), -(droidMarginLeft - droidMarginLeft / 4), -(getHeight() / 4), -(droidMarginLeft + easterEggDroid.getWidth()), -(getHeight() / 4));

		// ObjectAnimator calls setEasterEggDroidLoc by reflection with each PathPoint the
		// PathEvaluator produces, so that setter must keep its name and stay public.
		ObjectAnimator animator = ObjectAnimator.ofObject(this, "easterEggDroidLoc", new PathEvaluator(), path.getPoints().toArray());
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setDuration(DROID_ANIMATION_DURATION);

		return animator;
	}

	private Animator createOpenParisAnimation() {
		// Scaling, alpha
		PropertyValuesHolder pvhSX = PropertyValuesHolder.ofFloat("scaleX", 3, 1);
		PropertyValuesHolder pvhSY = PropertyValuesHolder.ofFloat("scaleY", 3, 1);
		PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 0, 1);

		Object target;
		if (AnimatorProxy.NEEDS_PROXY) {
			target = AnimatorProxy.wrap(easterEggOpenparisLogo);
			((AnimatorProxy) target).setAlpha(easterEggOpenparisLogo.getVisibility() == VISIBLE ? 1f : 0f);
		} else {
			target = easterEggOpenparisLogo;
		}

		ObjectAnimator openParisAnimation = ObjectAnimator.ofPropertyValuesHolder(target, pvhSX, pvhSY, pvhA);
		openParisAnimation.setDuration(OPENPARIS_LOGO_ANIMATION_DURATION);
		openParisAnimation.setInterpolator(new DecelerateInterpolator());
		openParisAnimation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				easterEggOpenparisLogo.setVisibility(VISIBLE);
			}
		});

		return openParisAnimation;
	}

	private Animator createOpenParisTextsAnimation() {
		// Each text moves half the view width plus half its own width, which centres it from a
		// layout left of 0: a width of 800 and a 300-wide text give 550, ending at 250 to 550.
		ObjectAnimator text1Animator = ObjectAnimator.ofFloat(easterEggText1, "translationX", getWidth() / 2 + easterEggText1.getWidth() / 2);
		ObjectAnimator text2Animator = ObjectAnimator.ofFloat(easterEggText2, "translationX", -(getWidth() / 2 + easterEggText2.getWidth() / 2));

		AnimatorSet bouncer = new AnimatorSet();
		bouncer.setDuration(OPENPARIS_TEXT_ANIMATION_DURATION);
		bouncer.setInterpolator(new AccelerateInterpolator());
		bouncer.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Waits ANIMATION_END_DELAY after the texts settle, on the Looper of the thread
				// running this callback, before notifying.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (EasterEggView.this.easterEggAnimationListener != null) {
							EasterEggView.this.easterEggAnimationListener.onAnimationEnd();
						}
					}
				}, ANIMATION_END_DELAY);
			}
		});
		bouncer.playTogether(text1Animator, text2Animator);

		return bouncer;
	}

	/**
	 * Called from the passed type evaluator to change droid location.
	 */
	public void setEasterEggDroidLoc(PathPoint newLoc) {
		ViewHelper.setTranslationX(easterEggDroid, newLoc.mX);
		ViewHelper.setTranslationY(easterEggDroid, newLoc.mY);
	}

	public void setEasterEggAnimationListener(EasterEggAnimationListener easterEggAnimationListener) {
		this.easterEggAnimationListener = easterEggAnimationListener;
	}
}
