/*
 * Extends a sliding drawer so its content is sized around the handle and the top offset, and so
 * the handle is restyled when a touch lands near the screen edge where the handle sits. The
 * constructors cache the orientation and the top offset from the superclass. onMeasure uses them
 * to give the content an exact size, and remembers the last fully specified size for passes where
 * one axis is unspecified. onTouchEvent tests each ACTION_DOWN against the screen size, a system
 * bar height from statusBarHeight, the handle's layout size and the parent's left margin, then
 * calls sliderDisplayed to swap the handle background and move its indicator. setRightSide
 * switches off the left-edge test, and every event still goes on to the superclass.
 */
package com.velbelor.mprtrial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RemixMultiDirectionSlidingDrawer extends MultiDirectionSlidingDrawer
{
    /**
     * Gates the informational Log.i calls; while false they are all skipped.
     */
    private static boolean              m_INFO = false;
    /**
     * Gates error logging in the catch blocks.
     */
    private static boolean              m_ERROR = true;
    private Context                     m_context;
    /**
     * Created only outside edit mode, so it stays null in a layout preview; touch code that calls
     * it would then throw into its catch.
     */
    private Utilities                   m_utilities;
    /**
     * Copied from the superclass once at construction, so it decides which axis both onMeasure and
     * onTouchEvent work on.
     */
    private boolean                     mVertical;
    private int                         mTopOffset;
    private int                         m_direction;
    /**
     * When true, horizontal mode restyles the handle only for touches at the right edge.
     */
    private boolean                     m_isRightSide;
    /**
     * Kept from the last pass where neither measure mode was UNSPECIFIED and reused on the next
     * unspecified pass; it starts at 0, so an unspecified first pass measures that axis as zero.
     */
    private int                         m_lastWidthSpecSize;
    private int                         m_lastHeightSpecSize;

    public RemixMultiDirectionSlidingDrawer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        m_context = context;
        if (!isInEditMode())
            m_utilities = new Utilities(m_context);
        // Read after super(...) has processed the attributes, so the cached values match the
        // drawer's own configuration.
        mVertical = getVertical();
        mTopOffset = getTopOffset();
        if (m_INFO)
            Log.i("com.velbelor.mprtrial:RemixMultiDirectionSlidingDrawer constructor", "m_direction = " + m_direction + ", mVertical = " + mVertical + ", mTopOffset = " + mTopOffset);
    }

    public RemixMultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        m_context = context;
        if (!isInEditMode())
            m_utilities = new Utilities(m_context);
        mVertical = getVertical();
        mTopOffset = getTopOffset();
        if (m_INFO)
            Log.i("com.velbelor.mprtrial:RemixMultiDirectionSlidingDrawer constructor", "m_direction = " + m_direction + ", mVertical = " + mVertical + ", mTopOffset = " + mTopOffset);
    }
    
    /**
     * The handle is measured first because its measured size is subtracted from the content's
     * size. Example, vertical: height spec 1000, handle 80 tall, top offset 20, so the content is
     * measured at exactly the full width by 900.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        try
        {
            if (isInEditMode()) 
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            else
            {
                int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
                int widthSpecSize =  MeasureSpec.getSize(widthMeasureSpec);

                int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
                int heightSpecSize =  MeasureSpec.getSize(heightMeasureSpec);
                
                // UNSPECIFIED is mode 0, so this branch runs only when both axes have a real
                // bound.
                if (widthSpecMode != 0 && heightSpecMode != 0)
                {
                    View handle = getHandle();
                    measureChild(handle, widthMeasureSpec, heightMeasureSpec);

                    if (mVertical) 
                    {
                        int height = heightSpecSize - handle.getMeasuredHeight() - mTopOffset;
                        getContent().measure(MeasureSpec.makeMeasureSpec(widthSpecSize,
                                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                    } 
                    else 
                    {
                        // Horizontal example: width spec 720, handle 60 wide, offset 0, so the
                        // content gets exactly 660 by the full height.
                        int width = widthSpecSize - handle.getMeasuredWidth() - mTopOffset;
                        getContent().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));
                    }

                    m_lastWidthSpecSize = widthSpecSize;
                    m_lastHeightSpecSize = heightSpecSize;
                    setMeasuredDimension(widthSpecSize, heightSpecSize);
                }
                else if (widthSpecMode == MeasureSpec.UNSPECIFIED)
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:RemixMultiDirectionSlidingDrawer onMeasure", "BYPASSING SINCE WIDTH DIMENSTION IS UNSPECIFIED, mVertical = " + mVertical);
                    setMeasuredDimension(m_lastWidthSpecSize, heightSpecSize);
                }
                else if (heightSpecMode == MeasureSpec.UNSPECIFIED)
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:RemixMultiDirectionSlidingDrawer onMeasure", "BYPASSING SINCE HEIGHT DIMENSION IS UNSPECIFIED, mVertical = " + mVertical);
                    setMeasuredDimension(widthSpecSize, m_lastHeightSpecSize);
                }
            }
        }
        catch(Exception e)
        {
        }
        catch (OutOfMemoryError oome)
        {
            System.gc();
            Runtime rt = Runtime.getRuntime();
            rt.gc();
        }
    }

    /**
     * Only ACTION_DOWN is hit-tested. Whatever the test decides, and even if it throws, the event
     * is passed to the superclass, and that result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            int action = event.getAction();
            // These are layout-param sizes, not measured sizes, so MATCH_PARENT or WRAP_CONTENT
            // would appear here as their negative constants rather than pixels.
            int height = getHandle().getLayoutParams().height;
            int width = getHandle().getLayoutParams().width;
            int statusBarHeight = statusBarHeight();
            
            if (mVertical)
            {
                if (m_INFO)
                    Log.i("com.velbelor.mprtrial:RemixMultiDirectionSlidingDrawer onTouchEvent", "m_direction = " + m_direction + ", action = " + action + ", screen height = " + m_utilities.getScreenHeight() + ", statusBarHeight = " + statusBarHeight + ", event Y = " + event.getY() + ", height = " + height);
            }
            else
            {
                if (m_INFO)
                    Log.i("com.velbelor.mprtrial:RemixMultiDirectionSlidingDrawer onTouchEvent", "m_direction = " + m_direction + ", action = " + action + ", screen width = " + m_utilities.getScreenWidth() + ", event X = " + event.getX() + ", width = " + width);
            }
            
            // The parent's layout params must be MarginLayoutParams. Otherwise the cast throws,
            // the restyle is skipped and the error is logged.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ((View) getParent()).getLayoutParams(); 
            
            if (m_INFO)
                Log.i("com.velbelor.mprtrial:RemixMultiDirectionSlidingDrawer onTouchEvent", "layoutParams.leftMargin = " + layoutParams.leftMargin);
            
            if (action == MotionEvent.ACTION_DOWN)
            {
                if (mVertical)
                {
                    // Example: screen height 1280, bar height 50, handle height 60 and a soft-key
                    // height of 0 give a threshold of 1170, so only a touch with Y above 1170
                    // restyles the handle.
                    if (event.getY() > m_utilities.getScreenHeight() - statusBarHeight - height - Utilities.kindleFireSoftKeyHeight())
                    {
                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:RemixMultiDirectionSlidingDrawer onTouchEvent", "SLIDER DISPLAYED - VERTICAL");
                        sliderDisplayed(event.getY());
                    }
                    else
                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:RemixMultiDirectionSlidingDrawer onTouchEvent", "slider not displayed - vertical");
                }
                else  // comparison with screen edges when horizontal
                {
                    // Example: screen width 720, handle width 40 and left margin 10 mean a
                    // right-edge touch needs X above 670; the left-edge branch below needs X of 50
                    // or less.
                    if (event.getX() > m_utilities.getScreenWidth() - width - layoutParams.leftMargin)
                    {
                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:RemixMultiDirectionSlidingDrawer onTouchEvent", "SLIDER DISPLAYED - RIGHT SIDE");
                        sliderDisplayed(event.getY()); 
                    }
                    else if (event.getX() <= layoutParams.leftMargin + width && !m_isRightSide)
                    {
                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:RemixMultiDirectionSlidingDrawer onTouchEvent", "SLIDER DISPLAYED - LEFT SIDE");
                        sliderDisplayed(event.getY()); 
                    }
                    else
                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:RemixMultiDirectionSlidingDrawer onTouchEvent", "slider not displayed");
                }
            }
        }
        catch(Exception e)
        {
            if (m_ERROR)
                android.util.Log.e("com.velbelor.mprtrial:ERROR in RemixMultiDirectionSlidingDrawer onTouchEvent", e.getMessage(), e);
        }
        
        return super.onTouchEvent(event);
    }
    
    /**
     * Expects the handle to be a RelativeLayout whose first child is a RelativeLayout whose own
     * first child is the ImageView. Any other shape throws a cast exception, which is logged. The
     * indicator gets new params: vertical pins it to the top and centres it horizontally,
     * horizontal pins it to the left and centres it vertically.
     */
    public void sliderDisplayed(float yPos)
    {
        try
        {
            RelativeLayout rlHandleVisible = (RelativeLayout) ((RelativeLayout) getHandle()).getChildAt(0);
            
            if (m_INFO)
                Log.i("com.velbelor.mprtrial:RemixMultiDirectionSlidingDrawer sliderDisplayed", "handle visible id " + rlHandleVisible.getId());
            rlHandleVisible.setBackgroundResource(R.drawable.apptheme_scrubber_primary_holo);
            
            ImageView ivHandleIndicator = (ImageView) rlHandleVisible.getChildAt(0);
            
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (mVertical)
            {
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                // A rule value of 0 leaves that anchor unset on these fresh params.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            else
            {
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            }
            ivHandleIndicator.setLayoutParams(layoutParams);
        }
        catch (Exception ex)
        {
            if (m_ERROR)
                android.util.Log.e("com.velbelor.mprtrial:ERROR in RemixMultiDirectionSlidingDrawer sliderDisplayed", ex.getMessage(), ex);
        }
    }
    
    public void setRightSide(boolean rightSide)
    {
        m_isRightSide = rightSide;
    }
    
    /**
     * Takes the gap between the top of the decor view's visible rect and the top of the window's
     * visible frame, and the matching gap at the bottom, then returns the larger. Example: outer
     * 0–1280, usable 50–1184 gives a top gap of 50 and a bottom gap of 96, so 96 is returned.
     */
    private int statusBarHeight()
    {
        int statusBarHeight = 0;
        
        try
        {
            Rect outerRect = new Rect();
            Rect usableRect = new Rect();
            // The context must be an Activity; otherwise the cast throws and the method returns 0.
            Window window = ((Activity) this.m_context).getWindow();

            window.getDecorView().getGlobalVisibleRect(outerRect);
            window.getDecorView().getWindowVisibleDisplayFrame(usableRect);

            statusBarHeight = usableRect.top - outerRect.top;
            final int navBarHeight = outerRect.bottom - usableRect.bottom;

            if (navBarHeight > statusBarHeight)
                statusBarHeight = navBarHeight;
        }
        catch(Exception e)
        {
            if (m_ERROR)
                android.util.Log.e("com.velbelor.mprtrial:ERROR in RemixMultiDirectionSlidingDrawer statusBarHeight", e.getMessage(), e);
        }
        
        return statusBarHeight;
    }
}
