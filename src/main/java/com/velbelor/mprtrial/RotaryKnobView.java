package com.velbelor.mprtrial;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView drawn rotated to follow a single touch around its centre, with a dead zone near the
 * bottom (50 to 130 degrees, y pointing down).
 */
public class RotaryKnobView extends ImageView{
	private RotaryKnobListener listener;
	private int width,height;
	private final float MIN_OUT_OF_RANGE_ANGLE = 140.0f;
	private final float OUT_OF_RANGE_SIZE = 80.0f;
	private float angle = 0.0f;
	private float theta_old = 0.0f;
	private boolean m_disableCalculation = false;
	private boolean m_pointerDown = false;
	public interface RotaryKnobListener{
		public void onKnobChanged(float delta_theta,float curr_theta);
	}

	public RotaryKnobView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Only this constructor initializes eagerly; the others rely on onSizeChanged.
	 */
	public RotaryKnobView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public RotaryKnobView(Context context) {
		super(context);
	}
	
	public void setOnKnobChanged(RotaryKnobListener l){
		listener = l;
	}

	public void setAngle(float newAngle){
		angle = newAngle;
		invalidate();
	}
	public float getAngle(){
		return angle;
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        width = w;
        height = h;
        //Once we know our size then we can initialize
        initialize();
    }
	
	private float getTheta(float x,float y){
		
		float result = 0.0f;
		
		try {
			
			if(m_disableCalculation == false)
			{
				//translating the examined point to origin
				float tempX = x-(((float)width)/2.0f);
				float tempY = y-(((float)height)/2.0f);
				
				//converting to unit vector
				float length = (float)Math.sqrt(tempX*tempX+tempY*tempY);
				// A touch exactly at the centre has no direction, so the last angle is kept.
				if(length == 0.0f)
				{
					return theta_old;
				}
				tempX = tempX / length;
				tempY = tempY / length;
				
				//getting the angle between the x axis and point(tempX,tempY)
				float theta = (float)Math.atan2(tempY, tempX);
				
				//converting to degrees
				theta *= 57.29578f;
				
				if(theta < 0){ //returning theta to 0..360 range instead of -180..180
					result = theta + 360.0f;
				}
				else {
					result = theta;
				}
				
				//Inside the dead zone around the bottom: clamp to its nearest edge and
				//stop tracking until the pointer is released
				if(result > 50.0f && result <= 90.0f)
				{
					result = 50.0f;
					// Further moves report theta_old until the pointer goes up, so the knob cannot
					// cross the dead zone.
					m_disableCalculation = true;
				}
				else if( result > 90.0f && result <= 130.0f)
				{
					result = 130.0f;
					m_disableCalculation = true;
				}
				
			}
			else {
				
				result = theta_old;
				
			}
			
		} catch (Exception e) {

		}
		
		return result;

	}

	public void initialize()
	{
		try
		{
			setImageResource(R.drawable.rotary_knob_drh);	
			
			setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = true;
					
					try
					{
						int action = event.getAction();
						int actionMasked = action & MotionEvent.ACTION_MASK;
						int pointerIndex;
						
						if(actionMasked == MotionEvent.ACTION_POINTER_DOWN
								|| actionMasked == MotionEvent.ACTION_DOWN)
						{
							m_pointerDown = true;
						}
						
						if(actionMasked == MotionEvent.ACTION_POINTER_UP
								|| actionMasked == MotionEvent.ACTION_UP
								|| actionMasked == MotionEvent.ACTION_CANCEL)
						{
							// Lifting any pointer re-enables tracking after a dead-zone clamp.
							m_disableCalculation = false;
							m_pointerDown = (actionMasked == MotionEvent.ACTION_POINTER_UP);
						}
						else if(actionMasked == MotionEvent.ACTION_MOVE && m_pointerDown)
						{
							invalidate();
							float curr_theta;
							float delta_theta;
							
							// Only the first pointer steers the knob.
							pointerIndex = 0;
							float x = event.getX(pointerIndex);
							float y = event.getY(pointerIndex);
							
							curr_theta = getTheta(x,y);
								
							// The first move after a gap yields a jump from the last stored angle;
							// deltas are wrapped into -180..180, e.g. 10 to 350 gives delta -20.
							delta_theta = curr_theta - theta_old;
							if(delta_theta > 180.0f)
							{
								delta_theta -= 360.0f;
							}
							else if(delta_theta < -180.0f)
							{
								delta_theta += 360.0f;
							}
							
							theta_old = curr_theta;
							
							//We use -270 degrees
							angle = curr_theta - 270.0f;	
							
							// Reported angle is shifted so straight up reads 0: touch at 270 gives
							// 0, at 0 gives 90.
							notifyListener(delta_theta,(curr_theta+90.0f)%360.0f);	
						}
					}
					catch(Exception e)
					{
						result = false;
			        }
					return result;
				}
			});
		}
		catch (Exception e) {
        }
	}

	private void notifyListener(float delta,float angle){
		try
		{
			if(listener!=null){
				listener.onKnobChanged(delta,angle);
			}	
		}
		catch (Exception e) {
        }
		
	}
	
	@Override protected void onDraw(Canvas c){
		try
		{
			// Rotation is about the view centre, matching the point getTheta measures from.
			c.rotate(angle, width/2, height/2);
			super.onDraw(c);
		}
		catch (Exception e) {
        }		
	}
}
