/*
 * A paged grid of adapter-supplied item views: each page holds rowCount × colCount cells, and
 * pages sit side by side horizontally. A Scroller moves between pages. dispatchTouchEvent drives
 * everything. ACTION_DOWN records the touch and the item under it. ACTION_MOVE either scrolls the
 * pages or, during a drag, moves a floating bitmap window and reorders children through onDrag.
 * ACTION_UP snaps to a page and ends any drag. A long press on an item enters edit mode and starts
 * the drag. The page count is recomputed whenever children are added or removed.
 * setRowCount/setColCount and setSaAdapter must run before items are added, because paging and
 * view creation depend on them.
 */
package com.eric.launcher;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Scroller;

import com.eric.bluetooth.model.AppInfo;
import com.jallelix.bluetooth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the adapter's data-change callback so that any adapter change rebuilds every child
 * view.
 */
public class ScrollLayout extends ViewGroup implements ScrollAdapter.OnDataChangeListener {

	// scroll
	private Scroller mScroller;

	private Context mContext;

	// scrollLayout params
	private int leftPadding = 0;
	private int rightPadding = 0;
	private int topPadding = 0;
	private int bottomPadding = 0;
	/**
	 * itemPerPage is rowCount × colCount, kept in step only by setRowCount and setColCount; all
	 * page and cell arithmetic divides by it.
	 */
	private int rowCount = 1;
	private int colCount = 1;
	private int itemPerPage = 1;
	private int rowSpace = 0;
	private int colSpace = 0;

	/**
	 * Cell size copied in onLayout from the measured size of the laid-out children;
	 * pointToPosition and positionToPoint1/2 use it, so hit-testing is wrong until a layout pass
	 * has run.
	 */
	private int childWidth = 0;
	private int childHeight = 0;

	/**
	 * Set in onMeasure to this view's measured size, which is the width of one page and the scroll
	 * distance between pages.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int totalItem = 0;
	private int totalPage = 0;
	private int mDefaultScreen = 0;

	/**
	 * Index of the current page; snapToScreen updates it as soon as a scroll starts, not when the
	 * scroll finishes.
	 */
	private int mCurScreen;

	// Drag Value
	private ImageView dragImageView;// 被拖拽的项，其实就是一个ImageView
	private int dragPosition = -1;// 开始拖拽的View对应的position
	private int temChangPosition = -1; // dragPosition一直变化，而
									// temChangPosition只有等到手指移动到不同的item上时才会改变，即触发onDrag时onChangPosition不同时
	private int dragPointX;// dragPoint 手指点的位置相对于dragView的位置
	private int dragPointY;// 同上
	private int dragOffsetX;// dragOffset 触点屏幕坐标与本控件内坐标的偏移量
	private int dragOffsetY;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private Bitmap dragBitmap;
	/**
	 * Half the drag bitmap's size, used by showDropAnimation to start the drop slide from where
	 * the bitmap's centre was.
	 */
	private int halfBitmapWidth, halfBitmapHeight;
	private Rect frame;

	/**
	 * Touch state: FREE when idle, SCROLL after a page-scroll step, DRAG while an item is being
	 * dragged; only STATE_DRAG blocks scrolling.
	 */
	private static final int STATE_FREE = 0;
	private static final int STATE_DRAG = 1;
	private static final int STATE_SCROLL = 2;

	/**
	 * Returned by pointToPosition when the point lies over no item cell.
	 */
	private static final int Ponit_INVALID_POSITION = -1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private boolean isEditting=false;

	// The animation list of animating items
	private HashMap<Integer, Boolean> movedItemSet = new HashMap<Integer, Boolean>();
	private OnPageChangedListener pageChangedListener;
	private int state = STATE_FREE;
	private ScrollAdapter mAdapter;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Recomputed from dp on every dispatched event.
	 */
	private int TOUCH_SLOP;
	/**
	 * Set once the finger has travelled past TOUCH_SLOP; onItemLongClick refuses to start a drag
	 * while it is true.
	 */
	private boolean isMove = false;
	private OnEditModeListener onEditModeListener;
	private OnAddOrDeletePage onAddPage;
	/**
	 * Collects the rotation animators started by animateWobble and animateWobbleInverse.
	 */
	private List<ObjectAnimator> mWobbleAnimators = new LinkedList<ObjectAnimator>();

	public ScrollLayout(Context context,AttributeSet attrs,int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}
	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Sets padding and spacing defaults in dp, converted to pixels with DensityUtil.dip2px. The
	 * bottom padding is larger (30 dp) than the other sides (10 dp).
	 */
	private void init(Context context) {
		this.mContext = context;
		this.mScroller = new Scroller(this.mContext);
		this.mCurScreen = this.mDefaultScreen;
		rightPadding = DensityUtil.dip2px(mContext, 10);
		leftPadding = DensityUtil.dip2px(mContext, 10);
		topPadding = DensityUtil.dip2px(mContext, 10);
		bottomPadding = DensityUtil.dip2px(mContext, 30);
		colSpace = DensityUtil.dip2px(mContext, 15);
		rowSpace = DensityUtil.dip2px(mContext, 15);
		if(mAdapter!=null)
		{
			refreView();
		}

	}

	/**
	 * Appends to the adapter first, so the new view is built from the last adapter position.
	 * showEdit is then re-run so that the new child also gets the current edit-mode background and
	 * delete icon. Requires an adapter to be set.
	 */
	public void addItemView(AppInfo info) {
		mAdapter.add(info);
		addView(getView(mAdapter.getCount() - 1));
		showEdit(isEditting);
		requestLayout();
	}

	/**
	 * Every ViewGroup add path ends here. The page count is ceil(children / itemPerPage); for
	 * example, 9 children at 8 per page gives 2. The listener hears only growth, and is passed the
	 * old totalPage before the field is updated.
	 */
	public void addView(View child, int index, LayoutParams params) {
		child.setClickable(true);
		if (child.getVisibility() != View.VISIBLE) {
			child.setVisibility(View.VISIBLE);
		}
		super.addView(child, index, params);
		int currentCacultePage = (int) Math.ceil((getChildCount() * 1.0
				+ 0.0)
				/ (itemPerPage + 0.0));// 一共有多少页，确定子项在哪儿也
		// 判断当前页有几页，判断是否改变
		if (currentCacultePage > totalPage) {
			if (null != onAddPage) {
				onAddPage.onAddOrDeletePage(totalPage, true);
			}
			totalPage = currentCacultePage;
		}
	}

	/**
	 * Rebuilds every child from the adapter. Page growth during the loop is reported through
	 * addView. The final count is then assigned directly, so shrinkage is not reported; an empty
	 * adapter leaves totalPage at 0.
	 */
	public void refreView() {
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			addView(getView(i));
		}
		int currentCacultePage = (int) Math.ceil((getChildCount() * 1.0
				+ 0.0)
				/ (itemPerPage + 0.0)); 
		

		totalPage = currentCacultePage;

		requestLayout();
	}



	/**
	 * Reports a lost page with the old totalPage, then lowers the stored count.
	 */
	public void removeView(View view) {
		super.removeView(view);
		int currentCacultePage = (int) Math.ceil((getChildCount() * 1.0
				+ 0.0)
				/ (itemPerPage + 0.0)); // 计算当前页数
		if (currentCacultePage < totalPage) {
			if (null != onAddPage) {
				onAddPage.onAddOrDeletePage(totalPage, false);
			}
			totalPage = currentCacultePage;
		}
	}

	/**
	 * Unlike removeView, this assigns the new count first and reports the new (smaller) page count
	 * to the listener.
	 */
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		int currentCacultePage = (int) Math.ceil((getChildCount() * 1.0
				+ 0.0)
				/ (itemPerPage + 0.0));
		if (currentCacultePage < totalPage) {
			totalPage = currentCacultePage;
			if (null != onAddPage) {
				onAddPage.onAddOrDeletePage(currentCacultePage, false);
			}
		}
	}
	/**
	 * Local x of the ACTION_DOWN. It is reset to 0 on release and compared in onDrag to tell the
	 * direction of an edge drag.
	 */
	private int startX=0;
	/**
	 * Always consumes the event, but still passes it to the children through super, so clicks and
	 * long presses on items keep working.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		int DRAG_SLOP = DensityUtil.dip2px(mContext, 8.0f);
		TOUCH_SLOP = DensityUtil.dip2px(mContext, 20.0f);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				startX= (int) x;
				isMove = false;
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				// dragOffset converts view coordinates to screen coordinates, which the floating
				// drag window needs; dragPosition is the cell under the finger, or -1 if there is
				// none.
				dragPosition = pointToPosition((int) x, (int) y);
				temChangPosition = dragPosition;
				dragOffsetX = (int) (ev.getRawX() - x);
				dragOffsetY = (int) (ev.getRawY() - y);
				

				mLastMotionX = x;
				mLastMotionY = y;
				startX=(int)x;
				break;
			case MotionEvent.ACTION_MOVE:
				int deltaX = (int) (mLastMotionX - x);
				// Paging is suppressed while dragging. mLastMotionX only
				// advances when a scroll step is taken, so small moves add up until they pass
				// DRAG_SLOP.
				if (IsCanMove(deltaX) && Math.abs(deltaX) > DRAG_SLOP && state != STATE_DRAG) {

					mLastMotionX = x;

					scrollBy(deltaX, 0);
					state = STATE_SCROLL;
				}
				// While dragging, every move goes to onDrag, which moves the floating bitmap and
				// reorders items.
				if (state == STATE_DRAG) {
					onDrag((int) x, (int) y);
				}

				// mLastMotionY is only set on ACTION_DOWN, so vertical travel is measured from the
				// initial touch. Passing the slop marks the gesture as a move and blocks a later
				// long press.
				if (Math.abs(mLastMotionX - x) > TOUCH_SLOP
						|| Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
					isMove = true;
					super.dispatchTouchEvent(ev);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Page flip threshold is a sixth of the page width; for example, with width 1080 a
				// swipe of more than 180 px flips a page. Shorter swipes snap to whichever page is
				// nearest.
				float xDiff = ev.getRawX()- startX;
				int screen = screenWidth;
				if ((xDiff > (screen / 6))
						&& mCurScreen > 0 && state != STATE_DRAG) {
					snapToScreen(mCurScreen - 1);
				} else if ((xDiff < -(screen / 6))
						&& mCurScreen < totalPage - 1 && state != STATE_DRAG) {
					snapToScreen(mCurScreen + 1);
				} else if (state != STATE_DRAG) {
					snapToDestination();
				}
				// A drag ends here: stopDrag restores the children. If a floating image exists,
				// the dropped item then slides from the release point into its cell.
				if (state == STATE_DRAG) {
					stopDrag();
				}
				if (dragImageView != null) {
					movedItemSet.clear();

					showDropAnimation((int) x, (int) y);
				}
				startX=0;
				break;

			default:
				break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}
	

	/**
	 * Opens a translucent, non-touchable window holding the item's bitmap. Touches keep reaching
	 * this layout, and onDrag repositions the window.
	 */
	private void startDrag(Bitmap bitmap, int startX, int startY, View view) {
		Log.i("test", "startDrag Mode_Drag=" + (state == STATE_DRAG));

		// getLeft() includes the page offset (page × screenWidth) while startX is relative to the
		// visible page. Adding mCurScreen × screenWidth makes dragPointX the finger's offset
		// inside the item. This keeps the same spot of the bitmap under the finger.
		dragPointX = startX - view.getLeft() + (mCurScreen * screenWidth);
		dragPointY = startY - view.getTop();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = startX - dragPointX + dragOffsetX;
		windowParams.y = startY - dragPointY + dragOffsetY;

		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		windowParams.alpha = 0.8f;

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bitmap);
		dragBitmap = bitmap;
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;

		state = STATE_DRAG;
		halfBitmapWidth = bitmap.getWidth() / 2;
		halfBitmapHeight = bitmap.getHeight() / 2;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setAlpha(0.80f);
		}
	}

	/**
	 * Resets every child to full opacity and visible before checking the state. When dragging, it
	 * makes the dropped child visible, returns to STATE_FREE and broadcasts "com.stg.menu_move".
	 * If there is no child at dragPosition it returns early after logging.
	 */
	private void stopDrag() {
		recoverChildren();
		if (state == STATE_DRAG) {
			View childView = getChildAt(dragPosition);
			if (childView == null) {
				Log.e("test", " stopDrag error childView==null in position="+dragPosition);

				return;
			}
			if (childView.getVisibility() != View.VISIBLE) {
				childView.setVisibility(View.VISIBLE);
			}
			state = STATE_FREE;
			Log.e("test","scroll menu move");
			mContext.sendBroadcast(new Intent("com.stg.menu_move"));
		}
	}

	/**
	 * The animated view is the one moving from endPosition into startPosition's cell. The
	 * animation runs from the offset between the two cells back to 0, so the view appears to slide
	 * from its old cell to its new one. positionToPoint2 ignores the page. Moves across a page
	 * boundary therefore instead come in from a screen edge (800 ms), while ordinary moves take
	 * 500 ms.
	 */
	private Animation animationPositionToPosition(int startPosition,
			int endPosition, boolean wasLastInRow, boolean isLastInRow) {
		PointF start = positionToPoint2(startPosition);
		PointF end = positionToPoint2(endPosition);
		Animation animation = null;
		if (startPosition != 0
				&& (startPosition + 1) % itemPerPage == 0
				&& isLastInRow) {
			animation = new TranslateAnimation(screenWidth - start.x,
					0, DensityUtil.dip2px(mContext, 25) - screenHeight,
					0);
			animation.setDuration(800);
		} else if (startPosition != 0
				&& startPosition % itemPerPage == 0
				&& wasLastInRow
				&& !isLastInRow) {
			animation = new TranslateAnimation(end.x - screenWidth, 0,
					screenHeight - DensityUtil.dip2px(mContext, 25),
					0);
			animation.setDuration(800);
		} else {
			animation = new TranslateAnimation(end.x - start.x, 0, end.y
					- start.y, 0);
			animation.setDuration(500);

		}
		animation.setFillAfter(true);
		NotifyDataSetListener listener = new NotifyDataSetListener(
				startPosition);
		animation.setAnimationListener(listener);
		return animation;
	}

	/**
	 * Tracks one position's shift animation in movedItemSet, from start to end.
	 */
	private class NotifyDataSetListener implements Animation.AnimationListener {
		private int movedPosition;

		public NotifyDataSetListener(int movedPosition) {
			super();
			this.movedPosition = movedPosition;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (movedItemSet.containsKey(movedPosition)) {
				movedItemSet.remove(movedPosition);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
			movedItemSet.put(movedPosition, true);
		}

	}

	/**
	 * deltaX is the previous x minus the current x, so positive means scrolling toward later
	 * pages. It refuses to scroll left of page 0 or right of the last page's offset.
	 */
	private boolean IsCanMove(int deltaX) {
		if ((getScrollX() <= 0) && (deltaX < 0))
			return false;
		if ((getScrollX() >= (totalPage - 1) * screenWidth)
				&& (deltaX > 0))
			return false;
		return true;
	}

	/**
	 * Checks the |movePositionChange| positions past dragPosition in the direction of the move.
	 * For example, dragPosition 5 and change +2 check 6 and 7. It returns true if any of them is
	 * still animating.
	 */
	private boolean isMovingFastConflict(int movePositionChange) {
		int currentPosition = dragPosition;
		int absMovePositionChange = Math.abs(movePositionChange);

		for (int i = 0; i < absMovePositionChange; i++) {
			int oneANimationPosition = (movePositionChange > 0) ? ++currentPosition
					: --currentPosition;
			if (movedItemSet.containsKey(oneANimationPosition)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shifts each item between the two positions one cell toward the vacated slot, one animation
	 * per step.
	 */
	private void movePostionAnimation(int startPosition, int endPosition) {

		boolean isLastInRow = false;
		int movePositionChange = endPosition - startPosition;
		if (movePositionChange == 0) {
			return;
		} else if (isMovingFastConflict(movePositionChange)) {
			return;
		} else {
			int absMovePositionChange = Math.abs(movePositionChange);
			int firstRangePosition = Math.min(startPosition, endPosition) + 1;
			int lastRangePosition = Math.max(startPosition, endPosition);
			boolean wasLastInRow = false;
			// wasLastInRow becomes true when the range (min, max] contains a page start. For
			// example, with 8 per page, a move from 6 to 9 covers 7..9, which includes 8.
			// isLastInRow keeps that only for forward moves.
			for (int i = firstRangePosition; i <= lastRangePosition; ++i) {
				if (i % itemPerPage == 0) {
					wasLastInRow = true;
				}
			}
			isLastInRow = wasLastInRow && (movePositionChange >= 0);
			int currentPosition = startPosition;
			for (int i = 0; i < absMovePositionChange; i++) {
				int nextPosition;
				if (movePositionChange > 0) {
					nextPosition = currentPosition + 1;
				} else {
					nextPosition = currentPosition - 1;
				}
				View childView = getChildAt(nextPosition);
				if (childView != null) {
					Animation animation = animationPositionToPosition(
							currentPosition, nextPosition, wasLastInRow,
							isLastInRow);
					childView.startAnimation(animation);
				}
				currentPosition = nextPosition;

			}
		}
	}

	private void restartWobble() {
	}

	/**
	 * Rotates the view between -2 and 2 degrees; createBaseWobble makes it repeat forever,
	 * reversing every 180 ms.
	 */
	private void animateWobble(View v) {
		final ObjectAnimator oa = createBaseWobble(v);
		oa.setFloatValues(-2f, 2f);
		oa.start();
		mWobbleAnimators.add(oa);
	}

	private void animateWobbleInverse(View v) {
		final ObjectAnimator oa = createBaseWobble(v);
		oa.setFloatValues(2f, -2f);
		oa.start();
		mWobbleAnimators.add(oa);
	}

	private ObjectAnimator createBaseWobble(View v) {
		final ObjectAnimator oa = new ObjectAnimator();
		oa.setDuration(180);

		oa.setRepeatMode(ValueAnimator.REVERSE);
		oa.setRepeatCount(ValueAnimator.INFINITE);
		oa.setPropertyName("rotation");
		oa.setTarget(v);

		return oa;
	}

	private void fadeChildren() {
		for (int i = this.getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).setAlpha(0.70f);
		}
	}

	private void recoverChildren() {
		for (int i = this.getChildCount() - 1; i >= 0; i--) {
			View view = getChildAt(i);
			view.setAlpha(1f);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Searches the view's own parent, not necessarily this layout. It returns -1 for null, for a
	 * parent that is not a ScrollLayout, or if the view is not found.
	 */
	public int getChildIndex(View view) {
		int result = -1;
		if (view != null ) {
			if (view.getParent() instanceof ScrollLayout) {
				int count = ((ScrollLayout) view.getParent()).getChildCount();
				for (int i = 0; i < count; i++) {
					if (view == ((ScrollLayout) view.getParent()).getChildAt(i)) {
						result = i;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Wires each adapter view: its framework drag listener only logs and returns false, and a long
	 * press goes to onItemLongClick. Returns null when no adapter is set.
	 */
	private View getView(int position) {
		View view = null;
		if (mAdapter != null) { 
			view = mAdapter.getView(position);
			view.setOnDragListener(new OnDragListener() {

				@Override
				public boolean onDrag(View v, DragEvent event) {
					Log.e("test","onDrag");
					return false;
				}

			});
			view.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Log.e("test","onLongClick");
					return onItemLongClick(v);
				}

			});

		}
		return view;
	}

	/**
	 * Advances the running Scroller animation one frame at a time and redraws until
	 * computeScrollOffset reports it finished.
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Reads each child's tag as AppInfo in current child order, so the list reflects drag
	 * reordering.
	 */
	public List<AppInfo> getAllMoveItems() {
		List<AppInfo> infos = new ArrayList<AppInfo>();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			infos.add((AppInfo) getChildAt(i).getTag());
		}
		return infos;
	}

	public int getBottomPadding() {
		return bottomPadding;
	}

	public int getColCount() {
		return colCount;
	}

	public int getColSpace() {
		return colSpace;
	}

	public int getCurrentPage() {
		return mCurScreen;
	}

	public int getLeftPadding() {
		return leftPadding;
	}

	public OnAddOrDeletePage getOnCaculatePage() {
		return this.onAddPage;
	}

	public OnEditModeListener getOnEditModeListener() {
		return this.onEditModeListener;
	}

	public OnPageChangedListener getOnPageChangedListener() {
		return this.pageChangedListener;
	}

	public int getRightPadding() {
		return this.rightPadding;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getRowSpace() {
		return rowSpace;
	}

	public ScrollAdapter getSaAdapter() {
		return mAdapter;
	}

	public int getTopPadding() {
		return topPadding;
	}

	public int getTotalItem() {
		return totalItem;
	}

	public int getTotalPage() {
		return totalPage;
	}

	// 更新数据
	@Override
	public void ondataChange() {
		this.refreView();
	}

	/**
	 * Keeps the floating window under the finger. dragPosition follows the item under the finger
	 * and keeps its last value over gaps. temChangPosition is the item's current index.
	 */
	private void onDrag(int x, int y) {
		if (dragImageView != null) {
			windowParams.alpha = 0.8f;
			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
		int onChangPosition = pointToPosition(x, y); // 触点在某一个item上的返回此item的position
		Log.i("test"," onDrag x="+x+" y="+y+"  pointToPosition="+onChangPosition);
		if (onChangPosition != Ponit_INVALID_POSITION) {
			dragPosition = onChangPosition;
		}
		// If no child remains at the tracked index, the drag is ended rather than continued.
		View childView = getChildAt(temChangPosition);
		if (childView == null) {
			stopDrag();
			return;
		}
		// When the finger reaches another cell, the neighbours are animated first. The dragged
		// child is then moved to the new index and hidden so that only the floating image shows.
		// The adapter is told to swap the two positions so its order matches the children.
		if (temChangPosition != dragPosition) {
			childView = getChildAt(temChangPosition);
			{
				movePostionAnimation(temChangPosition, dragPosition);
				// ViewGroup's own removeViewAt: the child count is back at once, so no page is
				// reported deleted and added again.
				super.removeViewAt(temChangPosition);
				addView(childView, dragPosition);
				childView.requestLayout();
				getChildAt(dragPosition).setVisibility(View.INVISIBLE);
				getSaAdapter().exchange(temChangPosition, dragPosition);
				temChangPosition = dragPosition;
			}
		}

		// 前后滚动的条件判断
		if (x > getRight() - DensityUtil.dip2px(mContext, 25) && mCurScreen < totalPage - 1
				&& mScroller.isFinished() && (x-startX>10)) {// 靠近右边缘 没滑到最后一页 滚动已结束
			// Paging during a drag uses the longer 800 ms scroll and waits for any running scroll
			// to finish. It also needs the finger to have moved more than 10 px from the
			// touch-down in the same direction.
			snapToScreen(mCurScreen + 1, false);
		} else if (x - getLeft() < DensityUtil.dip2px(mContext, 35) && mCurScreen > 0
				&& mScroller.isFinished() && (x-startX<-10)) {// 靠近左边缘 没滑到第一页 滚动已结束
			snapToScreen(mCurScreen - 1, false);
		} 
	}

	public boolean isScrolling() {
		return !mScroller.isFinished();
	}

	/**
	 * Refuses while scrolling, after a move past the slop, or during a drag. Otherwise it enters
	 * edit mode, snapshots the item from its drawing cache and hides it with GONE. The drag then
	 * starts at the last recorded touch point. Returning true consumes the long click.
	 */
	public boolean onItemLongClick(View view) {
		Log.i("test","onLongClick ");
		Log.i("test","onLongClick isMoving="+isMove);
		Log.i("test","onLongClick mScroller.isFinished="+mScroller.isFinished());
		if (!mScroller.isFinished() || isMove || state == STATE_DRAG) { // 不移动不然响应长按
			return false;
		}
		showEdit(true);
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		fadeChildren();
		if (null != onEditModeListener) {
			onEditModeListener.onEdit();
		}

		Bitmap dragBitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setVisibility(View.GONE);
		startDrag(dragBitmap, (int) mLastMotionX, (int) mLastMotionY, view);
		return true;
	}

	/**
	 * Positions depend only on the child index, so a GONE child leaves an empty cell instead of
	 * shifting the others. Here x holds the row and y the column. For example, with 4 columns, 2
	 * rows and 8 per page, i=13 gives page 1, row 1, column 1.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int childTop = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				int childWidht = childView.getMeasuredWidth();
				this.childWidth = childWidht;
				int childHeight = childView.getMeasuredHeight();
				this.childHeight = childHeight;
				int page = i / itemPerPage;// 当前view位于第几页
				int x = i / colCount % rowCount;// 一个一个摆放
				int y = i % colCount;// 一行一行摆放
				childLeft = page * screenWidth + leftPadding
						+ (y * (colSpace + childWidht));

				childTop = topPadding + (x * (rowSpace + childHeight));
				childView.layout(childLeft, childTop, childLeft + childWidht,
						childTop + childHeight);
			}
		}

	}

	/**
	 * Each cell gets an exact size: the space left after padding and gaps, divided evenly. For
	 * example, width 1080, side paddings 30+30 and three gaps of 45 over 4 columns gives
	 * (1080-60-135)/4 = 221 px.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		screenWidth = measureWidth;
		screenHeight = measureHeight;

		int widthChildSum = (measureWidth - leftPadding - rightPadding)
				- (colCount - 1) * colSpace;
		int heightChildSum = (measureHeight - topPadding - bottomPadding)
				- (rowCount - 1) * rowSpace;
		int widthChild = widthChildSum / colCount;
		int heightChild = heightChildSum / rowCount;
		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			// With a non-negative child dimension, getChildMeasureSpec returns EXACTLY widthChild
			// whatever the padding argument.
			int widthChildMeasureSpec = getChildMeasureSpec(MeasureSpec
					.makeMeasureSpec(widthChild, MeasureSpec.EXACTLY),
					20, widthChild);
			int heightChildMeasureSpec = getChildMeasureSpec(MeasureSpec
					.makeMeasureSpec(heightChild, MeasureSpec.EXACTLY),
					20, heightChild);
			childView.measure(widthChildMeasureSpec, heightChildMeasureSpec);
		}
		// Keeps the scroll aligned to the current page after every measure.
		scrollTo(mCurScreen * measureWidth, 0);
	}

	/**
	 * Converts x into content coordinates by adding the current page offset. It then tests every
	 * cell rectangle, from last to first, using the shared cell size.
	 */
	public int pointToPosition(int x, int y) {

		int transX = x + mCurScreen * getWidth();
		final int count = this.getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			RectF rectF = new RectF();
			PointF startPoint = positionToPoint1(i);
			rectF.set(startPoint.x, startPoint.y, startPoint.x
					+ this.childWidth, startPoint.y + this.childHeight);
			if (rectF.contains(transX, y)) {
				return i;
			}
		}
		return Ponit_INVALID_POSITION;
	}

	/**
	 * Absolute top-left of a cell in content coordinates, including its page offset; it matches
	 * onLayout's arithmetic.
	 */
	public PointF positionToPoint1(int position) {
		PointF pointF = new PointF();
		int page = position / itemPerPage;// 当前view位于第几页
		int y = position / colCount % rowCount;// 一个一个摆放
		int x = position % colCount;// 一行一行摆放
		int childLeft = page * screenWidth + leftPadding
				+ (x * (colSpace + childWidth));

		int childTop = topPadding + (y * (rowSpace + childHeight));
		pointF.x = childLeft;
		pointF.y = childTop;
		return pointF;
	}

	/**
	 * Same as positionToPoint1 but without the page offset, giving the cell's location within a
	 * single page.
	 */
	public PointF positionToPoint2(int position) {
		PointF pointF = new PointF();
		int y = position / colCount % rowCount;// 一个一个摆放
		int x = position % colCount;// 一行一行摆放
		int childLeft = leftPadding + (x * (colSpace + childWidth));

		int childTop = topPadding + (y * (rowSpace + childHeight));
		pointF.x = childLeft;
		pointF.y = childTop;
		return pointF;
	}

	public void setBottomPadding(int bottomPadding) {
		this.bottomPadding = bottomPadding;
	}

	/**
	 * Only recomputes itemPerPage; it does not relayout or recount pages.
	 */
	public void setColCount(int colCount) {
		this.colCount = colCount;
		this.itemPerPage = (this.colCount) * (this.rowCount);
	}

	public boolean isEditting(){
		return this.isEditting;
	}

	public void setColSpace(int colSpace) {
		this.colSpace = colSpace;
	}

	public void setLeftPadding(int leftPadding) {
		this.leftPadding = leftPadding;
	}

	public void setOnAddPage(OnAddOrDeletePage onAddPage) {
		this.onAddPage = onAddPage;
	}

	public void setOnEditModeListener(OnEditModeListener onEditModeListener) {
		this.onEditModeListener = onEditModeListener;
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		this.pageChangedListener = listener;
	}

	public void setRightPadding(int rightPadding) {
		this.rightPadding = rightPadding;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
		this.itemPerPage = (this.colCount) * (this.rowCount);
	}

	public void setRowSpace(int rowSpace) {
		this.rowSpace = rowSpace;
	}

	/**
	 * Registers this layout for the adapter's change callbacks; a null adapter would fail on that
	 * call.
	 */
	public void setSaAdapter(ScrollAdapter saAdapter) {
		this.mAdapter = saAdapter;
		mAdapter.setOnDataChangeListener(this);
	}

	public void setTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}

	public void setTotalItem(int totalItem) {
		this.totalItem = totalItem;
	}

	/**
	 * Slides the dropped item from where the bitmap's centre was back into its cell over 300 ms.
	 * It removes the floating window and clears every child's running animation. The item view is
	 * cast to ViewGroup.
	 */
	private void showDropAnimation(int x, int y) {
		ViewGroup moveView = (ViewGroup) getChildAt(dragPosition);
		if (moveView == null) {
			Log.e("test", "showDropAnimation moveView is null dragPosition="
					+ dragPosition);
			return;
		}
		TranslateAnimation animation = new TranslateAnimation(x
				- halfBitmapWidth - moveView.getLeft(), 0, y
				- halfBitmapHeight - moveView.getTop(), 0);
		animation.setFillAfter(false);
		animation.setDuration(300);
		windowManager.removeView(dragImageView);
		dragImageView = null;
		if (dragBitmap != null) {
			dragBitmap = null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).clearAnimation();
		}
		moveView.setAnimation(animation);
	}

	public void setOnItemDelListener(OnItemDelListener listener){
		this.ondelListener = listener;
	}

	private OnItemDelListener ondelListener;


	public interface OnItemDelListener{
		void onItemUninstallListener(View view);
	}

	/**
	 * Delete icons appear only in edit mode and never on system apps. Each icon is tagged with its
	 * item's AppInfo, and a click reports the whole item view to OnItemDelListener.
	 */
	public void showEdit(boolean isEdit) {
		this.isEditting = isEdit;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			ImageView view = child.findViewById(R.id.delete_iv);
			view.setTag(child.getTag());
			view.setVisibility(isEdit ? View.VISIBLE : View.GONE);
			if(isEdit)
			{
				child.setBackgroundResource(R.drawable.app_press_bg);
				startWobbleAnimation();
			}
			else
			{
				child.setBackgroundResource(R.drawable.app_bg);
				stopWobble();
			}
			if (view != null) {
				AppInfo info = (AppInfo) child.getTag();
				view.setVisibility(!isEdit || info.isSystemApp() ? View.GONE
						: View.VISIBLE);
				if (isEdit)
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (null != ondelListener)
								ondelListener.onItemUninstallListener(child);
						}
					});
			}
		}
	}

	/**
	 * Rounds the scroll position to the nearest page; for example, width 1080 and scrollX 1700
	 * gives (1700+540)/1080 = 2. Results outside the page range are ignored.
	 */
	public void snapToDestination() {
		final int screenWidth = getWidth();
		int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
		if (whichScreen >= 0 && whichScreen < totalPage) {
			snapToScreen(whichScreen);
		}
	}

	public void snapToScreen(int whichScreen) {
		snapToScreen(whichScreen, true);
	}

	/**
	 * At the last page it targets the last page again, so nothing scrolls.
	 */
	public void move2NextPage() {
		if (mCurScreen + 1 >= totalPage) {
			int temPage = totalPage - 1;
			snapToScreen(temPage, false);
		} else {
			snapToScreen(mCurScreen + 1, false);
		}
	}

	public void move2PrePage() {
		snapToScreen(mCurScreen - 1, false);
	}

	/**
	 * Clamps the target to 0..childCount-1 and does nothing if already there. Both branches
	 * animate: false gives 800 ms and true 500 ms. The listener receives the old and new page
	 * before mCurScreen changes.
	 */
	public void snapToScreen(int whichScreen, boolean withAnimation) {
		int tem = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != (tem * getWidth())) {
			final int delta = tem * getWidth() - getScrollX();
			if (null != pageChangedListener) {
				pageChangedListener.onPage2Other(mCurScreen, tem);
			}
			if (!withAnimation) {
				mScroller.startScroll(getScrollX(), 0, delta, 0, 800);
			} else {
				mScroller.startScroll(getScrollX(), 0, delta, 0, 500);
			}
			mCurScreen = tem;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * A zero-length scroll lands on the page at the next computeScroll.
	 */
	public void  snapToScreenNoAnimation(int whichScreen) {
		int tem = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != (tem * getWidth())) {
			final int delta = tem * getWidth() - getScrollX();
			if (null != pageChangedListener) {
				pageChangedListener.onPage2Other(mCurScreen, tem);
			}
			mScroller.startScroll(getScrollX(), 0, delta, 0, 0);//时间为0   去掉滑屏动画
			mCurScreen = tem;
			requestLayout();
			invalidate();
		}
	}

	public static interface OnPageChangedListener {
		public void onPage2Other(int i, int j);
	}

	/**
	 * count is the old page count when called from addView or removeView, and the new count when
	 * called from removeViewAt.
	 */
	public static interface OnAddOrDeletePage {
		public void onAddOrDeletePage(int count, boolean isAdd);
	}

	public static interface OnEditModeListener {
		public void onEdit();
	}

	public void stopWobble() {
		stopWobble(true);
	}

	private void stopWobble(boolean andResetViews) {
	}

	public void startWobbleAnimation() {
	}

	/**
	 * Removes the first item whose AppInfo package matches, at the same index in both the views
	 * and the adapter, which share order. If nothing matches, nothing changes.
	 */
	public void removeItem(String pkgName) {
		List<View> tags = new ArrayList<>();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (((AppInfo)getChildAt(i).getTag()).getPkgName().equals(pkgName)) {
				removeViewAt(i);
				mAdapter.delete(i);
				break;
			}
		}
	}
}
