/*
 * Adapts a caller-supplied AppInfo list to SAdapter and edits that same list through exchange, add
 * and delete. getView builds a new AppView per position. A click goes to the listener set here, or
 * else to the Context if it implements OnAppItemClickListener. recycleCache clears and drops a
 * soft-reference drawable cache.
 */
package com.eric.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.eric.bluetooth.model.AppInfo;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ScrollAdapter implements SAdapter {
	private List<AppInfo> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private OnDataChangeListener dataChangeListener = null;
	private OnAppItemClickListener onAppItemClickListener;
	/**
	 * Only recycleCache touches this map, and it leaves the field null afterwards.
	 */
	private HashMap<Integer, SoftReference<Drawable>> mCache;
	
	public ScrollAdapter(Context context, List<AppInfo> list) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// The list is kept by reference, so every edit here changes the caller's list too.
		mList = list;
		mCache = new HashMap<Integer, SoftReference<Drawable>>();
	}
	
	public void setOnAppItemClickListener(OnAppItemClickListener onClickListener) {
		onAppItemClickListener = onClickListener;
	}

	/**
	 * Builds a new view on every call with no reuse, and returns null for a position at or past
	 * the end.
	 */
	public View getView(int pos) {
		View view = null;
		if (pos < mList.size()) {
			AppInfo appInfo = mList.get(pos);
			view = new AppView(mContext, appInfo);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("test", "onAppItemClickListener click onAppItemClickListener="+onAppItemClickListener);
					// A listener set on the adapter takes priority; the Context is only used when
					// none is set.
					if(onAppItemClickListener!=null)
					onAppItemClickListener.OnAppItemClickListener((AppView) v);
					else if(mContext instanceof OnAppItemClickListener){
						((OnAppItemClickListener)mContext).OnAppItemClickListener((AppView) v);
					}
				}
			});
		} 
		return view;
	}

	public int getCount() {
		return mList.size();
	}

	@Override
	public void exchange(int first, int second) {
		AppInfo infos = mList.get(first);
		mList.remove(first);
		mList.add(second, infos);
	}
	
	public OnDataChangeListener getOnDataChangeListener() {
		return dataChangeListener;
	}
	
	public void setOnDataChangeListener(OnDataChangeListener listener) {
		dataChangeListener = listener;
	}

	public interface OnDataChangeListener {
		public void ondataChange();
	}
	
	public interface OnAppItemClickListener {
		public void OnAppItemClickListener(AppView v);
	}
	
	/**
	 * Positions at or past the end are ignored.
	 */
	public void delete(int location) {
		if (location < getCount())
			mList.remove(location);
	}

	/**
	 * Removes the first element equal to item, using equals.
	 */
	public void delete(Object item){
		mList.remove(item);
	}
	
	public void add(AppInfo item) {
		mList.add(item);
	}
	
	public void add(int pos, AppInfo item) {
		mList.add(pos, item);
	}
	
	public AppInfo getMoveItem(int pos) {
		return mList.get(pos);
	}
	
	/**
	 * Clears each soft reference, empties the map and drops it, so later calls find null and do
	 * nothing.
	 */
	public void recycleCache(){
		if(mCache!=null){
			Set<Integer> keys = mCache.keySet();  
			for (Integer i : keys) {   
				SoftReference<Drawable> softReference = mCache.get(i);
				if(softReference!=null){
					softReference.clear();  
				}
			}
			mCache.clear();
			mCache = null;
		}
	}

}
