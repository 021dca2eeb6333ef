/*
 * A floating voice-chat image button that the user can drag around the screen. Each constructor
 * registers it with LorvoroSDK as a chat listener, sets its idle background and click listener,
 * and shows it only when the SDK reports isMiniModel. Touch handling moves it with the finger and
 * records whether the gesture went far enough to count as a drag. Chat callbacks stop voice on one
 * start code and reset the icon through the handler when voice stops.
 */
package com.lorvoro.sdk.entry;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;

import com.weldazo.lorvoro.sdk.entry.R;

public class VoiceButton extends ImageButton implements ChatListener {
	/**
	 * Package-visible so other classes here can tell a drag from a tap; it becomes true once the
	 * finger has moved more than 5 pixels from the down point on either axis.
	 */
	boolean dragged = false;
	private int lastY;
	private int lastX;
	private int downY;
	private int downX;

	/**
	 * Created on the constructing thread, so runnables posted through it run on that thread's
	 * looper.
	 */
	private Handler handler = new Handler();

	/**
	 * Read once at construction from the display metrics and used as the drag bounds.
	 */
	private int screenWidth;
	private int screenHeight;
    private AlphaAnimation pressAnimation;
    private AlphaAnimation releaseAnimation;
	
	public VoiceButton(Context context) {
		super(context);
		VoiceStateListener.getInstance();
		LorvoroSDK.getInstance().addChatListener(this);
		this.setBackgroundResource(R.drawable.mmiqplus_btn_voice);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        pressAnimation = new AlphaAnimation(1f,0.5f);
        releaseAnimation = new AlphaAnimation(0.5f,1f);
        this.setOnClickListener(new VoiceButtonClickListener(this, context));
        if(LorvoroSDK.getInstance().isMiniModel()){
            setVisibility(View.VISIBLE);
        }else{
            setVisibility(View.GONE);
        }
	}

	int startVoice() {
		return LorvoroSDK.getInstance().startVoice();
	}

	void stopVoice() {
		LorvoroSDK.getInstance().stopVoice();
	}

	public VoiceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		VoiceStateListener.getInstance();
		LorvoroSDK.getInstance().addChatListener(this);
				this.setBackgroundResource(R.drawable.mmiqplus_btn_voice);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        pressAnimation = new AlphaAnimation(1f,0.5f);
        releaseAnimation = new AlphaAnimation(0.5f,1f);
        this.setOnClickListener(new VoiceButtonClickListener(this, context));
        if(LorvoroSDK.getInstance().isMiniModel()){
            setVisibility(View.VISIBLE);
        }else{
            setVisibility(View.GONE);
        }
	}

	/**
	 * Only tracks the gesture; every event still goes to super, so the click listener sees taps
	 * and drags alike.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragged = false;
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			downX = lastX;
			downY = lastY;
			onPressDown();
			break;
		case MotionEvent.ACTION_UP:
			onPressUp();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves by the change since the last event in raw screen coordinates, then clamps to
			// the screen. With a 1080-pixel screen and a 100-pixel button whose left would reach
			// 1050, r becomes 1080 and l becomes 980.
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;
			int l = this.getLeft() + dx;
			int b = this.getBottom() + dy;
			int r = this.getRight() + dx;
			int t = this.getTop() + dy;
			// 下面判断移动是否超出屏幕
			if (l < 0) {
				l = 0;
				r = l + this.getWidth();
			}
			if (r > screenWidth) {
				r = screenWidth;
				l = r - this.getWidth();
			}
			if (t < 0) {
				t = 0;
				b = t + this.getHeight();
			}
			if (b > screenHeight) {
				b = screenHeight;
				t = b - this.getHeight();
			}
			this.layout(l, t, r, b);
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			// drag actually
			dragged = Math.abs(lastX-downX) > 5 || Math.abs(lastY-downY) > 5;
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private void onPressDown(){
	}

	private void onPressUp(){
	}

	@Override
	protected void onAttachedToWindow() {
		LorvoroSDK.getInstance().addChatListener(this);
		super.onAttachedToWindow();
		// Shows the pressed background if voice is already running when the button is attached
		// again.
		if (VoiceStateListener.getInstance().isVoiceStarted()) {
			this.setBackgroundResource(R.drawable.mmiqplus_btn_voice_down);
		} else {
			this.setBackgroundResource(R.drawable.mmiqplus_btn_voice);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters so a detached button no longer receives chat callbacks.
		LorvoroSDK.getInstance().removeChatListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onStartVoice(int code, String name) {
		switch(code){
		case 105:
			LorvoroSDK.getInstance().stopVoice();
			break;
		}
	}

	@Override
	public void onError(int reason) {
	}

	@Override
	public void onStopVoice(String name) {
		// Posting through handler runs the icon reset on the thread that constructed the button.
		handler.post(new VoiceIconResetRunnable(this));
	}

	
}
