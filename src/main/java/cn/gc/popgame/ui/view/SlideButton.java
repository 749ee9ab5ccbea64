/*
 * Turns this layout into a two-position toggle: a click flips the on/off state and slides the two
 * child images found after inflation with 150 ms translate animations. The view is its own click
 * listener and its own animation listener. onAnimationStart marks a slide as running so that
 * clicks are ignored until onAnimationEnd clears the mark. onAnimationEnd then reports the new
 * state to the change listener, but only after at least one click. setState changes the state from
 * code, and its animations get no listener, so it sends no callback.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.gc.popgame.R;
import cn.gc.popgame.handler.OnChangedListener;

public class SlideButton extends RelativeLayout implements OnClickListener,
		Animation.AnimationListener {
	private ImageView indicate;
	private ImageView botiao;
	// control the button slide status,just like "isOn"
	// on the right is true ,on the left is false
	private boolean isChgLsnOn = false;
	private OnChangedListener ChgLsn;  // Listener for button change

	/**
	 * True from the start of a slide until any animation started by onClick ends, so taps that
	 * arrive mid-slide change nothing.
	 */
	private volatile boolean b_chgIng = false;
	// set once the user has clicked; only then is the change listener notified
	private volatile boolean enableChgListener = false;

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The images are looked up only here, after inflation; setState, onClick and onLayout run
		// into null before this has run.
		indicate = (ImageView) findViewById(R.id.indicate);
		botiao = (ImageView) findViewById(R.id.botiao);
	}

	public void setState(boolean state) {
		// Setting the state it already has does nothing. setAnimation, unlike startAnimation, lets
		// each slide begin on the next draw.
		if (isChgLsnOn != state) {
			if (state) {
				indicate.setAnimation(getGoRightAnimation());
				botiao.setAnimation(getGoRightAnimationButton());
				isChgLsnOn = true;
			} else {
				indicate.setAnimation(getGoLeftAnimation());
				botiao.setAnimation(getGoLeftAnimationButton());
				isChgLsnOn = false;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		try {
			// Gives each image back its own layout params, which asks for another layout pass; any
			// exception here, such as a missing image, is ignored.
			ViewGroup.LayoutParams lp = indicate.getLayoutParams();
			indicate.setLayoutParams(lp);
			ViewGroup.LayoutParams lps = botiao.getLayoutParams();
			botiao.setLayoutParams(lps);
		} catch (Exception ex) {

		}
	}

	@Override
	public void onClick(View v) {
		// Set before the busy check, so even a click ignored mid-slide lets later slides notify
		// the listener.
		enableChgListener = true;
		if (!b_chgIng) {
			if (isChgLsnOn) {
				indicate.startAnimation(getGoLeftAnimation());
				botiao.startAnimation(getGoLeftAnimationButton());
				isChgLsnOn = false;
			} else {
				indicate.startAnimation(getGoRightAnimation());
				botiao.startAnimation(getGoRightAnimationButton());
				isChgLsnOn = true;
			}
			// The listener is attached just after startAnimation; the slide begins only on a later
			// frame, so onAnimationStart still reaches this view.
			indicate.getAnimation().setAnimationListener(this);
			botiao.getAnimation().setAnimationListener(this);
		}
	}

	private AnimationSet getGoLeftAnimationButton() {
		AnimationSet animationSet_bottom_in = new AnimationSet(true);
		AlphaAnimation myAlphaAnimation_bottom_in = new AlphaAnimation(
				0.0F, 1.0F);
		// Offsets are fractions of the image's own width: this one starts 2.1 widths to the right
		// and ends at its layout position, e.g. 42 px to 0 for a 20 px wide image.
		TranslateAnimation myTranslateAnimation_bottom_in = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 2.1f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animationSet_bottom_in.addAnimation(myTranslateAnimation_bottom_in);
		// View animations do not move the layout position, so fill-after keeps the image drawn at
		// the end offset once the slide stops.
		animationSet_bottom_in.setFillAfter(true);
		animationSet_bottom_in.setDuration(150L);
		return animationSet_bottom_in;
	}

	private AnimationSet getGoRightAnimationButton() {
		AnimationSet animationSet_bottom_out = new AnimationSet(true);
		AlphaAnimation myAlphaAnimation_bottom_out = new AlphaAnimation(0.0F,
				1.0F);
		TranslateAnimation myTranslateAnimation_bottom_out = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				2.1f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animationSet_bottom_out.addAnimation(myTranslateAnimation_bottom_out);
		animationSet_bottom_out.setFillAfter(true);
		animationSet_bottom_out.setDuration(150L);
		return animationSet_bottom_out;
	}

	private AnimationSet getGoRightAnimation() {
		AnimationSet animationSet_bottom_out = new AnimationSet(true);
		AlphaAnimation myAlphaAnimation_bottom_out = new AlphaAnimation(0.0F,
				1.0F);
		// The indicator moves half its own width right, e.g. 0 to 30 px for a 60 px image;
		// getGoLeftAnimation runs the same move in reverse.
		TranslateAnimation myTranslateAnimation_bottom_out = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animationSet_bottom_out.addAnimation(myTranslateAnimation_bottom_out);
		animationSet_bottom_out.setFillAfter(true);
		animationSet_bottom_out.setDuration(150L);
		return animationSet_bottom_out;
	}

	private AnimationSet getGoLeftAnimation() {
		AnimationSet animationSet_bottom_in = new AnimationSet(true);
		AlphaAnimation myAlphaAnimation_bottom_in = new AlphaAnimation(
				0.0F, 1.0F);
		TranslateAnimation myTranslateAnimation_bottom_in = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animationSet_bottom_in.addAnimation(myTranslateAnimation_bottom_in);
		animationSet_bottom_in.setFillAfter(true);
		animationSet_bottom_in.setDuration(150L);
		return animationSet_bottom_in;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Each click starts two animations, so this runs twice per click and reports the same
		// state both times.
		b_chgIng = false;
		if (ChgLsn != null && enableChgListener) {
			ChgLsn.OnChanged(isChgLsnOn);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		b_chgIng = true;
	}
}
