/*
 * Steps through a set of guide images by horizontal flings, marks the current image with a radio
 * button and, unless opened with key_from_inner, reveals a start button on the last image. Touches
 * on the ImageSwitcher go to a GestureDetector. Its onFling keeps index within 0 to size-1, swaps
 * the drawable, then updates the button and the radios. startApp stores the installed version code
 * in shared preferences and opens the main screen.
 */
package com.nordenia.club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nordenia.club.base.BaseInfo;
import com.nordenia.club.util.CommonUtils;
import com.nordenia.club.util.ImageSwitcherFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * 程序引导界面
 */

public class GuideActivity extends Activity implements BaseInfo, View.OnTouchListener, GestureDetector.OnGestureListener {

	private static final int SHOW_BTN = 1;

	private Context ctx;

	/**
	 * Drawables from R.array.guide_images, held for the activity's life and recycled in onDestroy.
	 */
	private TypedArray imgArr;

	private int fling_direction;

	private static final int FLING_LEFT = 1;
	private static final int FLING_RIGHT = 2;

	private GestureDetector detector;

	private Drawable drawable;

	private ImageSwitcher imgSwitcher;

	private Button startAppBtn;

	private boolean isFromInner;

	private Animation displayAnimation;

	/**
	 * Position of the image shown, from 0 to size-1; starts at 0, so the first image shows on
	 * create.
	 */
	private int index;

	private int size;

	private RadioGroup indexGroup;

	private RadioButton radion1;
	private RadioButton radion2;
	private RadioButton radion3;
	private RadioButton radion4;

	private Animation inAnimation;

	private Animation outAnimation;
	/**
	 * Runs on the UI thread; a delayed SHOW_BTN fades the start button in, and onFling can cancel
	 * it with removeMessages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_BTN:
				startAppBtn.startAnimation(displayAnimation);
				startAppBtn.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		ctx = this;
		detector = new GestureDetector(this);
		isFromInner = getIntent().getBooleanExtra("key_from_inner", false);
		indexGroup = (RadioGroup) findViewById(R.id.group_modules);
		radion1 = (RadioButton) findViewById(R.id.radio_01);
		radion2 = (RadioButton) findViewById(R.id.radio_02);
		radion3 = (RadioButton) findViewById(R.id.radio_03);
		radion4 = (RadioButton) findViewById(R.id.radio_04);
		startAppBtn = (Button) findViewById(R.id.btn_start_app);

		imgArr = getResources().obtainTypedArray(R.array.guide_images);
		drawable = imgArr.getDrawable(index);
		size = imgArr.length();
		displayAnimation = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
		// Fade length of 200 ms for the start button.
		displayAnimation.setDuration(200);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		imgSwitcher = (ImageSwitcher) findViewById(R.id.switcher_img_guide);
		ImageSwitcherFactory factory = new ImageSwitcherFactory(ctx, params);
		imgSwitcher.setFactory(factory);
		// The switcher hands every touch to onTouch, and so to the detector.
		imgSwitcher.setOnTouchListener(this);
		imgSwitcher.setLongClickable(true);
		detector.setIsLongpressEnabled(true);

		imgSwitcher.setImageDrawable(drawable);
		radion1.setChecked(true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true claims the whole touch stream, so the detector sees each move and up
		// event and can report a fling even though onDown returns false.
		detector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/*
	 * Fling to left: velocityX:负值 velocityY:0值 Fling to right: velocityX:正值
	 * velocityY:0值
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A negative horizontal velocity means the finger moved left and shows the next image; a
		// positive one shows the previous image; exactly 0 changes no image but still runs the
		// button and radio updates below.
		if (velocityX < 0) {// 向左滑动, 下一张
			if (fling_direction != FLING_RIGHT) {
				inAnimation = AnimationUtils.loadAnimation(ctx, R.anim.push_right_in);
				outAnimation = AnimationUtils.loadAnimation(ctx, R.anim.push_left_out);
				imgSwitcher.setInAnimation(inAnimation);
				imgSwitcher.setOutAnimation(outAnimation);
			}
			// At the last image a further left fling keeps the index and image; the previous-image
			// branch stops at 0 the same way.
			if (index < size - 1) {
				index++;
				drawable = imgArr.getDrawable(index);
				imgSwitcher.setImageDrawable(drawable);
			}
		} else if (velocityX > 0) {// 向右滑动, 上一张

			if (fling_direction != FLING_LEFT) {
				inAnimation = AnimationUtils.loadAnimation(ctx, R.anim.push_left_in);
				outAnimation = AnimationUtils.loadAnimation(ctx, R.anim.push_right_out);
				imgSwitcher.setInAnimation(inAnimation);
				imgSwitcher.setOutAnimation(outAnimation);
			}
			if (index > 0) {
				index--;
				drawable = imgArr.getDrawable(index);
				imgSwitcher.setImageDrawable(drawable);
			}
		}

		// Example with four images: a left fling from index 2 reaches 3, which is size-1, so
		// SHOW_BTN is queued for 300 ms; flinging back to 2 before then removes it and keeps the
		// button hidden.
		if (!isFromInner) {
			if (index == size - 1) {
				// Skips queuing when the button is already shown, so further flings at the end do
				// not replay its fade.
				if (startAppBtn.getVisibility() != View.VISIBLE) {
					Message msg = handler.obtainMessage(SHOW_BTN);
					handler.sendMessageDelayed(msg, 300);
				}
			} else {
				handler.removeMessages(SHOW_BTN);
				startAppBtn.setVisibility(View.INVISIBLE);
			}
		}

		// Only indices 0 to 3 have radio buttons; a later index leaves the last checked one as it
		// is.
		switch (index) {
		case 0:
			radion1.setChecked(true);
			break;
		case 1:
			radion2.setChecked(true);
			break;
		case 2:
			radion3.setChecked(true);
			break;
		case 3:
			radion4.setChecked(true);
			break;
		}
		return true;
	}

	public void startApp(View view) {

		// The same preferences file that FinancialListActivity opens.
		SharedPreferences prefer = getSharedPreferences("366club_shared_preferences", MODE_PRIVATE);
		try {
			// The versionCode of this installed package, stored under prefer_app_version.
			int version = getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			SharedPreferences.Editor edit = prefer.edit();
			edit.putInt("prefer_app_version", version);
			edit.commit();
		} catch (PackageManager.NameNotFoundException e) {
			String info = CommonUtils.formatExceptionInfo(e);
			Log.e("366Club", info);
			MobclickAgent.reportError(ctx, info);
		}

		Intent intent = new Intent();
		intent.setAction("com.nordenia.club.MAIN");
		startActivity(intent);
		// finish removes the guide from the back stack, so Back from the main screen does not
		// return here.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the typed array; imgArr must not be used after this.
		imgArr.recycle();
	}
}
