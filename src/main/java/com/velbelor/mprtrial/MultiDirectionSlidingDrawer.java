package com.velbelor.mprtrial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Drawer that slides in from any side: a handle child, always showing at its edge, and a content
 * child behind it that comes in with it. The XML attributes name the two children (handle,
 * content), the side it opens from (direction: topToBottom, bottomToTop, leftToRight, rightToLeft),
 * the gap left before the handle when open (topOffset) and how far the handle sits out of the
 * edge when closed (bottomOffset). Dragging the handle moves the drawer, and it settles open or
 * closed when let go; a tap on the handle opens or closes it (allowSingleTap), animated or at once
 * (animateOnClick).
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	private static final int DIRECTION_TOP_TO_BOTTOM = 0;
	private static final int DIRECTION_LEFT_TO_RIGHT = 2;
	// Time of a full-length slide
	private static final int ANIMATION_DURATION_MS = 300;

	private final int mHandleId;
	private final int mContentId;
	private final boolean mVertical;
	// Opens towards the bottom or the right: the content lies before the handle
	private final boolean mInvert;
	private final int mTopOffset;
	private final int mBottomOffset;
	private final boolean mAllowSingleTap;
	private final boolean mAnimateOnClick;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;

	private View mHandle;
	private View mContent;
	// Where the handle's leading edge is along the sliding axis
	private int mHandlePos;
	private boolean mExpanded = false;
	private boolean mTracking = false;
	private boolean mMoved = false;
	private float mDownPos;
	private int mTouchDelta;
	private VelocityTracker mVelocityTracker;
	private ValueAnimator mAnimator;

	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;
	private OnDrawerScrollListener mOnDrawerScrollListener;

	public interface OnDrawerOpenListener {
		public void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		public void onDrawerClosed();
	}

	/**
	 * onScrollStarted when the drawer starts moving (handle touched, or an animated open or close
	 * asked for); onScrollEnded when the handle is let go or the asked-for animation is over.
	 */
	public interface OnDrawerScrollListener {
		public void onScrollStarted();
		public void onScrollEnded();
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer, defStyle, 0);
		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, 1);
		mVertical = direction < DIRECTION_LEFT_TO_RIGHT;
		mInvert = direction == DIRECTION_TOP_TO_BOTTOM || direction == DIRECTION_LEFT_TO_RIGHT;
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		mTopOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		mBottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		mAllowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		mAnimateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
		a.recycle();
		if (mHandleId == 0 || mContentId == 0)
			throw new IllegalArgumentException("MultiDirectionSlidingDrawer needs both a handle and a content attribute");

		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
	}

	public View getHandle() {
		return mHandle;
	}

	public View getContent() {
		return mContent;
	}

	public boolean getVertical() {
		return mVertical;
	}

	public int getTopOffset() {
		return mTopOffset;
	}

	public boolean isOpened() {
		return mExpanded;
	}

	/**
	 * True while the handle is held or the drawer is sliding by itself.
	 */
	public boolean isMoving() {
		return mTracking || mAnimator != null;
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOnDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mOnDrawerCloseListener = listener;
	}

	public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
		mOnDrawerScrollListener = listener;
	}

	// The handle takes what it asks for; the content gets the rest of the drawer, less topOffset
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		if (mVertical)
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, height - mHandle.getMeasuredHeight() - mTopOffset), MeasureSpec.EXACTLY));
		else
			mContent.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mHandle.getMeasuredWidth() - mTopOffset), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	// Handle position when open and when closed, along the sliding axis
	private int openedPos() {
		int length = mVertical ? getHeight() : getWidth();
		int handleSize = mVertical ? mHandle.getMeasuredHeight() : mHandle.getMeasuredWidth();
		return mInvert ? length - handleSize - mTopOffset : mTopOffset;
	}

	private int closedPos() {
		int length = mVertical ? getHeight() : getWidth();
		int handleSize = mVertical ? mHandle.getMeasuredHeight() : mHandle.getMeasuredWidth();
		return mInvert ? -mBottomOffset : length - handleSize + mBottomOffset;
	}

	/**
	 * Lays the handle out at its place (open, closed, or where it is being moved to), centred across
	 * the drawer, and the content beside it on the side it opens to.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		int handleWidth = mHandle.getMeasuredWidth(), handleHeight = mHandle.getMeasuredHeight();
		int contentWidth = mContent.getMeasuredWidth(), contentHeight = mContent.getMeasuredHeight();
		if (!isMoving()) mHandlePos = mExpanded ? openedPos() : closedPos();
		if (mVertical) {
			int handleLeft = (width - handleWidth) / 2;
			mHandle.layout(handleLeft, mHandlePos, handleLeft + handleWidth, mHandlePos + handleHeight);
			int contentTop = mInvert ? mHandlePos - contentHeight : mHandlePos + handleHeight;
			mContent.layout(0, contentTop, contentWidth, contentTop + contentHeight);
		} else {
			int handleTop = (height - handleHeight) / 2;
			mHandle.layout(mHandlePos, handleTop, mHandlePos + handleWidth, handleTop + handleHeight);
			int contentLeft = mInvert ? mHandlePos - contentWidth : mHandlePos + handleWidth;
			mContent.layout(contentLeft, 0, contentLeft + contentWidth, contentHeight);
		}
	}

	// Moves handle and content together to pos, kept between the open and closed places
	private void moveHandle(int pos) {
		int bound1 = openedPos(), bound2 = closedPos();
		pos = Math.max(Math.min(bound1, bound2), Math.min(Math.max(bound1, bound2), pos));
		int delta = pos - mHandlePos;
		if (mVertical) {
			mHandle.offsetTopAndBottom(delta);
			mContent.offsetTopAndBottom(delta);
		} else {
			mHandle.offsetLeftAndRight(delta);
			mContent.offsetLeftAndRight(delta);
		}
		mHandlePos = pos;
		invalidate();
	}

	private boolean isOnHandle(MotionEvent event) {
		Rect frame = new Rect();
		mHandle.getHitRect(frame);
		return frame.contains((int) event.getX(), (int) event.getY());
	}

	// A touch on the handle is the drawer's, even over a clickable child of the handle
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return event.getActionMasked() == MotionEvent.ACTION_DOWN && mAnimator == null && isOnHandle(event);
	}

	/**
	 * Drags the drawer by its handle; let go, it flies the way it was flung or to the nearer place.
	 * A touch elsewhere is taken only over the content of an open drawer.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float pos = mVertical ? event.getY() : event.getX();
		int action = event.getActionMasked();

		if (action == MotionEvent.ACTION_DOWN) {
			if (mAnimator != null) return true;
			if (!isOnHandle(event)) {
				Rect frame = new Rect();
				mContent.getHitRect(frame);
				return mExpanded && frame.contains((int) event.getX(), (int) event.getY());
			}
			mTracking = true;
			mMoved = false;
			mDownPos = pos;
			mTouchDelta = (int) pos - mHandlePos;
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(event);
			if (mOnDrawerScrollListener != null) mOnDrawerScrollListener.onScrollStarted();
			return true;
		}
		if (!mTracking) return false;

		mVelocityTracker.addMovement(event);
		if (action == MotionEvent.ACTION_MOVE) {
			if (!mMoved && Math.abs(pos - mDownPos) > mTouchSlop) mMoved = true;
			if (mMoved) moveHandle((int) pos - mTouchDelta);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVertical ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTracking = false;

			boolean open;
			if (!mMoved) {
				// a tap: opens or closes it if taps may, else it stays as it was
				open = (mAllowSingleTap && action == MotionEvent.ACTION_UP) != mExpanded;
				if (!mAnimateOnClick) {
					if (open) openDrawer(); else closeDrawer();
				}
			} else if (Math.abs(velocity) > mMinFlingVelocity) {
				// flung: towards the content's side opens it
				open = (velocity > 0) == mInvert;
			} else {
				open = Math.abs(mHandlePos - openedPos()) < Math.abs(mHandlePos - closedPos());
			}
			if (mOnDrawerScrollListener != null) mOnDrawerScrollListener.onScrollEnded();
			if (mMoved || mAnimateOnClick) animateTo(open, false);
		}
		return true;
	}

	// Slides to open or closed; scrollEnd tells whether onScrollEnded is due when it gets there
	private void animateTo(final boolean open, final boolean scrollEnd) {
		if (mAnimator != null) mAnimator.cancel();
		int target = open ? openedPos() : closedPos();
		int length = Math.max(1, mVertical ? getHeight() : getWidth());
		final ValueAnimator animator = ValueAnimator.ofInt(mHandlePos, target);
		animator.setDuration((long) ANIMATION_DURATION_MS * Math.abs(target - mHandlePos) / length);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				moveHandle((Integer) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimator == animator) mAnimator = null;
				if (!mCancelled) {
					if (open) openDrawer(); else closeDrawer();
				}
				if (scrollEnd && mOnDrawerScrollListener != null) mOnDrawerScrollListener.onScrollEnded();
			}
		});
		mAnimator = animator;
		animator.start();
	}

	private void openDrawer() {
		moveHandle(openedPos());
		if (mExpanded) return;
		mExpanded = true;
		if (mOnDrawerOpenListener != null) mOnDrawerOpenListener.onDrawerOpened();
	}

	private void closeDrawer() {
		moveHandle(closedPos());
		if (!mExpanded) return;
		mExpanded = false;
		if (mOnDrawerCloseListener != null) mOnDrawerCloseListener.onDrawerClosed();
	}

	/**
	 * Opens the drawer at once; the open listener hears of it if it was closed.
	 */
	public void open() {
		if (mAnimator != null) mAnimator.cancel();
		openDrawer();
	}

	/**
	 * Closes the drawer at once; the close listener hears of it if it was open.
	 */
	public void close() {
		if (mAnimator != null) mAnimator.cancel();
		closeDrawer();
	}

	public void animateOpen() {
		if (mOnDrawerScrollListener != null) mOnDrawerScrollListener.onScrollStarted();
		animateTo(true, true);
	}

	public void animateClose() {
		if (mOnDrawerScrollListener != null) mOnDrawerScrollListener.onScrollStarted();
		animateTo(false, true);
	}

	public void animateToggle() {
		if (mExpanded) animateClose(); else animateOpen();
	}
}
