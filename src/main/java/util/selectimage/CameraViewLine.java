/*
 * Draws a three-by-three guide grid over the screen: two vertical and two horizontal one-pixel
 * lines that split the screen's width and height into thirds.
 */
package util.selectimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renrarix.scjy.R;

import util.base.MobilePhoneUtil;

public class CameraViewLine extends View 
{
	public CameraViewLine(Context context)
	{
		this(context, null);
	}
	
	public CameraViewLine(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public CameraViewLine(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init()
	{
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = MobilePhoneUtil.getScreenWidth(getContext());
		int height = MobilePhoneUtil.getScreenHeight(getContext());
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getContext().getResources().getColor(R.color.selectimage_camera_focus_3));
		paint.setStrokeWidth(1);
		
		int lineCount = 3;
		for(int i=1;i<lineCount;i++)
		{
			// Positions use integer division of the screen size, not the view's own bounds; a
			// width of 1080 puts the vertical lines at x=360 and x=720.
			canvas.drawLine(width/lineCount*i, 0, width/lineCount*i, height, paint);
			canvas.drawLine(0, height/lineCount*i, width, height/lineCount*i, paint);
		}
	}
}
