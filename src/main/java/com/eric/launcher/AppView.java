/*
 * A launcher tile that inflates app_item, shows an AppInfo's icon and label, and tags itself with
 * that AppInfo. dispatchTouchEvent records where a touch starts and flags movement past a slop
 * distance. performLongClick then refuses a long press once the finger has moved.
 */
package com.eric.launcher;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eric.bluetooth.model.AppInfo;
import com.jallelix.bluetooth.R;

public class AppView extends FrameLayout
{
	private Context mContext;
	private AppInfo appInfo;
	public AppView(Context context, AppInfo appInfo) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.app_item, this);
		mContext = context;
		initView(appInfo);
	}
	private void initView(AppInfo appInfo) {
		ImageView imgBtn = (ImageView) findViewById(R.id.content_iv);
		TextView textView = (TextView) findViewById(R.id.app_label);
		imgBtn.setImageDrawable(appInfo.getIcon());
		textView.setText(appInfo.getLabel());
		// Click handlers get the AppInfo back from the view through getTag.
		setTag(appInfo);
	}
	
	/**
	 * Slop in raw pixels, not scaled for screen density.
	 */
	private static int TOUCH_SLOP = 13;
	private int mLastMotionX,mLastMotionY;
	private boolean isMoved;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			isMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once set, isMoved stays true until the next ACTION_DOWN; for example, down at
			// (100,100) and a move to (110,114) gives deltaY 14 > 13, so it counts as moved.
			if(!isMoved){
				int deltaX = Math.abs(mLastMotionX - x);
				int deltaY = Math.abs(mLastMotionY - y);
				if(deltaX> TOUCH_SLOP || deltaY > TOUCH_SLOP){
					isMoved = true;
				}
			}
		}
		// Every event is still passed on, so children and normal click handling see it.
		return super.dispatchTouchEvent(event);
	}
	@Override
	public boolean performLongClick() {
		Log.i("test", "performLongClick isMoved="+isMoved);
		if(!isMoved){
			return super.performLongClick();
		}
		return false;
	}
	
}
