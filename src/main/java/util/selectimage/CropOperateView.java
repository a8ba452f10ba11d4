/*
 * Draws a resizable crop frame over an image shown letterboxed inside the view, and lets the user
 * drag the frame or its edges. Three rectangles are shared state: the view bounds set in
 * onMeasure, the image rectangle (maxStart/maxEnd) derived from the view and bitmap sizes, and the
 * crop frame (startPoint/endPoint) kept inside both. Touch handling moves the frame, and near the
 * view border it also shifts the image rectangle. After an edge drag, checkScale may start a timed
 * loop of scaleLarge or scaleSmall steps that zoom the image rectangle and crop frame together,
 * with touch disabled until the loop stops. Each change to the image rectangle is reported to the
 * listener with the view bounds.
 */
package util.selectimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrarix.scjy.R;

import util.base.HandlerCallback;
import util.base.NormalHandler;

public class CropOperateView extends View implements HandlerCallback
{
	/** 自身的开始点位置*/
	private PointF selfStartPoint = new PointF();
	/** 自身的结束点位置*/
	private PointF selfEndPoint = new PointF();
	/** 最大操作时的开始点位置*/
	private PointF maxStartPoint = new PointF();
	/** 最大操作时的结束点位置*/
	private PointF maxEndPoint = new PointF();
	/** 当前操作时的开始点位置*/
	private PointF startPoint = new PointF();
	/** 当前操作时的结束点位置*/
	private PointF endPoint = new PointF();
	
	/**
	 * Delivers the zoom step messages answered in handleMessage.
	 */
	protected NormalHandler<HandlerCallback> handler;
	
	/**
	 * Gesture chosen on ACTION_DOWN and applied on the following move and up events.
	 */
	private OperationType operationType = OperationType.NONE;
	
	/**
	 * Receives the image rectangle and view bounds each time the image rectangle changes.
	 */
	private CropOperateListener cropOperateListener;
	
	public PointF getStartPoint()
	{
		return startPoint;
	}
	public PointF getEndPoint()
	{
		return endPoint;
	}
	public CropOperateListener getCropOperateListener()
	{
		return cropOperateListener;
	}
	public void setCropOperateListener(CropOperateListener cropOperateListener)
	{
		this.cropOperateListener = cropOperateListener;
	}
	
	public CropOperateView( Context context )
	{
		this(context, null);
	}
	
	public CropOperateView( Context context, AttributeSet attrs )
	{
		this(context, attrs,0);
	}
	
	/**
	 * Message codes for the repeating zoom-in and zoom-out steps.
	 */
	private static final int MSG_SCALE_LARGE = 1;
	private static final int MSG_SCALE_SMALL = 2;

	public CropOperateView( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init()
	{
		handler = new NormalHandler<HandlerCallback>(this);
	}
	
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		// Records the measured size as the view's end point before recomputing the image
		// rectangle, since that computation needs a nonzero view size.
		selfEndPoint.set(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		refreshMaxArea();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	/** 是否刷新裁剪区域边界*/
	private boolean canRefreshBitmap = true;
	/**
	 * When false, refreshMaxArea does nothing, so a new view or bitmap size no longer resets the
	 * image rectangle, crop frame and zoom.
	 */
	public void setCanRefreshBitmap(boolean canRefreshBitmap)
	{
		this.canRefreshBitmap = canRefreshBitmap;
	}
	/** 要裁剪的图片宽高*/
	private int bitmapWidth, bitmapHeight;
	public void setBitmapSize(int width,int height)
	{
		this.bitmapWidth = width;
		this.bitmapHeight = height;
		// Does nothing until onMeasure has given the view a size, so the call order of this method
		// and measurement does not matter.
		refreshMaxArea();
	}
	private void refreshMaxArea()
	{
		// Leaves everything unchanged while either size is still unknown or zero, which also
		// avoids dividing by zero below.
		if(bitmapWidth <= 0 || bitmapHeight <= 0 || selfEndPoint.x <= 0 || selfEndPoint.y <= 0 || !canRefreshBitmap)
		{
			return;
		}
		
		// A bitmap wider in proportion than the view fills the width and is centred vertically,
		// otherwise it fills the height and is centred horizontally. Example: view 1000x1000 and
		// bitmap 2000x1000 give height 1000/2000*1000 = 500, so the image rectangle is
		// (0,250)-(1000,750).
		if(bitmapWidth *1.0f / bitmapHeight > selfEndPoint.x *1.0f / selfEndPoint.y)
		{
			setMaxArea(new PointF(0, selfEndPoint.y/2.0f - selfEndPoint.x*1.0f/bitmapWidth*bitmapHeight/2.0f), new PointF(selfEndPoint.x, selfEndPoint.y/2.0f + selfEndPoint.x*1.0f/bitmapWidth*bitmapHeight/2.0f));
		}
		else
		{
			setMaxArea(new PointF(selfEndPoint.x/2.0f - selfEndPoint.y*1.0f/bitmapHeight*bitmapWidth/2.0f, 0), new PointF(selfEndPoint.x/2.0f + selfEndPoint.y*1.0f/bitmapHeight*bitmapWidth/2.0f, selfEndPoint.y));
		}
		// Fraction of the view taken by the unzoomed image on each axis, later used by scaleSmall
		// to find the unzoomed image bounds; in the example above X = 1.0 and Y = 0.5.
		cropImageViewScaleX = (maxEndPoint.x - maxStartPoint.x)/(selfEndPoint.x - selfStartPoint.x);
		cropImageViewScaleY = (maxEndPoint.y - maxStartPoint.y)/(selfEndPoint.y - selfStartPoint.y);
		// Resets the zoom and the last touch position to match the freshly fitted image.
		scale = 1.0f;
		x = 0.0f;
		y = 0.0f;
	}

	public void setMaxArea(PointF maxStartPoint, PointF maxEndPoint)
	{
		this.maxStartPoint = maxStartPoint;
		this.maxEndPoint = maxEndPoint;
		
		// Visible extent of the image on each axis is the smaller of the view size and the image
		// rectangle size.
		float x = (selfEndPoint.x - selfStartPoint.x >= maxEndPoint.x - maxStartPoint.x ? maxEndPoint.x - maxStartPoint.x : selfEndPoint.x - selfStartPoint.x);
		float y = (selfEndPoint.y - selfStartPoint.y >= maxEndPoint.y - maxStartPoint.y ? maxEndPoint.y - maxStartPoint.y : selfEndPoint.y - selfStartPoint.y);
		float dx = x/8;
		float dy = y/8;
		// Places the crop frame inside the visible part of the image, inset by an eighth of the
		// visible extent on each side. Example with image (0,250)-(1000,750) in a 1000x1000 view:
		// insets 125 and 62.5 give the frame (125,312.5)-(875,687.5).
		startPoint.x = (selfEndPoint.x - selfStartPoint.x >= maxEndPoint.x - maxStartPoint.x ? maxStartPoint.x : selfStartPoint.x) + dx;
		startPoint.y = (selfEndPoint.y - selfStartPoint.y >= maxEndPoint.y - maxStartPoint.y ? maxStartPoint.y : selfStartPoint.y) + dy;
		endPoint.x = (selfEndPoint.x - selfStartPoint.x >= maxEndPoint.x - maxStartPoint.x ? maxEndPoint.x : selfEndPoint.x) - dx;
		endPoint.y = (selfEndPoint.y - selfStartPoint.y >= maxEndPoint.y - maxStartPoint.y ? maxEndPoint.y : selfEndPoint.y) - dy;
		
		notifyImageViewChanged();
		invalidate();
	}
	
	/**
	 * Set on ACTION_DOWN: which frame edges (left, right, top, bottom) the touch is within
	 * touchSize of, on that edge's own axis only.
	 */
	private boolean isXLInLine,isXRInLine,isYUInLine,isYDInLine;
	/** 当前操作的起始点*/
	private float x=0, y=0;
	/** 判断是否在区域旁边和操作类型的距离*/
	private float touchSize = 60;
	/**
	 * Turned off while a zoom loop runs and back on when the loop ends, so the rectangles are not
	 * dragged mid-animation.
	 */
	private boolean touchEnable = true;
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// Returning false here also declines the rest of the gesture.
		if(!touchEnable)
		{
			return false;
		}
		
		boolean result = true;
		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();
		// Saves the touch as the reference point for move deltas and classifies the gesture.
		if(action == MotionEvent.ACTION_DOWN)
		{
			this.x = x;
			this.y = y;
			// Each flag compares a single coordinate, so a touch far above the frame can still set
			// isXLInLine; the isOutArea check below rejects such touches.
			isXLInLine = Math.abs(startPoint.x - x) < touchSize;
			isXRInLine = Math.abs(endPoint.x - x) < touchSize;
			isYUInLine = Math.abs(startPoint.y - y) < touchSize;
			isYDInLine = Math.abs(endPoint.y - y) < touchSize;
			
			// A frame so narrow that both opposite edges are within reach is ambiguous, so no
			// gesture is started.
			if((isXLInLine && isXRInLine) || (isYUInLine && isYDInLine))
			{
				operationType = OperationType.NONE;
			}
			else if(isXLInLine || isXRInLine || isYDInLine || isYUInLine)
			{//在边界旁边
				// Near an edge but inside the frame grown by touchSize means an edge drag; farther
				// out is ignored.
				if(isOutArea(x, y))
				{//在范围外的操作
					operationType = OperationType.NONE;
				}
				else
				{//在范围内的操作
					operationType = OperationType.TRANSXY;
				}
			}
			else
			{//在框区域内
				// Away from all edges, a touch strictly inside the frame drags the whole frame.
				if(isInArea(x, y))
				{//点击在区域内的操作
					operationType = OperationType.TRANSIN;
				}
				else
				{//点击在区域外的操作
					operationType = OperationType.NONE;
					// Not consuming the down event means no further events of this gesture reach
					// the view.
					result = false;
				}
			}
			return result;
		}
		else if(action == MotionEvent.ACTION_MOVE)
		{
			if(operationType == OperationType.TRANSIN)
			{
				// getFinalX and getFinalY return clamped deltas and may pan the image rectangle as
				// a side effect, so they must run before translateArea.
				float finalX = getFinalX(x);
				float finalY = getFinalY(y);
				translateArea(finalX, finalY);
				invalidate();
			}
			else if(operationType == OperationType.TRANSXY)
			{
				// Each flagged edge moves by the finger delta, clamped first to the image
				// rectangle, then to the view, then to stay at least 2*touchSize (120) from the
				// opposite edge; two flags give a corner drag.
				if(isXLInLine)
				{
					float finalX = startPoint.x + (x - this.x);
					finalX = (finalX < maxStartPoint.x ? maxStartPoint.x : finalX);
					finalX = (finalX < selfStartPoint.x ? selfStartPoint.x : finalX);
					finalX = (finalX > endPoint.x - touchSize*2 ? endPoint.x - touchSize*2 : finalX);
					// Turns the clamped position back into the delta actually applied to the edge.
					finalX = finalX - startPoint.x;
					startPoint.x += finalX;
				}
				if(isXRInLine)
				{
					float finalX = endPoint.x + (x - this.x);
					finalX = (finalX > maxEndPoint.x ? maxEndPoint.x : finalX);
					finalX = (finalX > selfEndPoint.x ? selfEndPoint.x : finalX);
					finalX = (finalX < startPoint.x + touchSize*2 ? startPoint.x + touchSize*2 : finalX);
					finalX = finalX - endPoint.x;
					endPoint.x += finalX;
				}
				if(isYUInLine)
				{
					float finalY = startPoint.y + (y - this.y);
					finalY = (finalY < maxStartPoint.y ? maxStartPoint.y : finalY);
					finalY = (finalY < selfStartPoint.y ? selfStartPoint.y : finalY);
					finalY = (finalY > endPoint.y - touchSize*2 ? endPoint.y - touchSize*2 : finalY);
					finalY = finalY - startPoint.y;
					startPoint.y += finalY;
				}
				if(isYDInLine)
				{
					float finalY = endPoint.y + (y - this.y);
					finalY = (finalY > maxEndPoint.y ? maxEndPoint.y : finalY);
					finalY = (finalY > selfEndPoint.y ? selfEndPoint.y : finalY);
					finalY = (finalY < startPoint.y + touchSize*2 ? startPoint.y + touchSize*2 : finalY);
					finalY = finalY - endPoint.y;
					endPoint.y += finalY;
				}
				
				invalidate();
			}
			// Updated on every move so the next delta is relative to this event, not to the down
			// point.
			this.x = x;
			this.y = y;
		}
		else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			// Only edge drags can change the frame size, so only they can trigger an auto-zoom.
			if(operationType == OperationType.TRANSXY)
			{
				checkScale();
			}
		}
		return super.onTouchEvent(event);
	}
	
	private void checkScale()
	{
		// Ratio of frame area to the visible image area picks the zoom direction. Example: visible
		// 1000x500 = 500000 and frame 300x300 = 90000 give 0.18, below 0.25, so the image zooms
		// in; between 0.25 and 0.55 nothing happens.
		float checkArea = (endPoint.x - startPoint.x)*(endPoint.y - startPoint.y);
		float allArea = (selfEndPoint.x - selfStartPoint.x >= maxEndPoint.x - maxStartPoint.x ? maxEndPoint.x - maxStartPoint.x : selfEndPoint.x - selfStartPoint.x)
				* (selfEndPoint.y - selfStartPoint.y >= maxEndPoint.y - maxStartPoint.y ? maxEndPoint.y - maxStartPoint.y : selfEndPoint.y - selfStartPoint.y);
		float percent = checkArea / allArea;
		if(percent < 0.25)
		{//裁剪框过小时自动放大图片区域，过大时自动缩小
			// Removing any queued step first keeps a single loop of that kind running.
			handler.removeMessages(MSG_SCALE_LARGE);
			handler.sendEmptyMessage(MSG_SCALE_LARGE);
			touchEnable = false;
		}
		else if(percent > 0.55)
		{
			handler.removeMessages(MSG_SCALE_SMALL);
			handler.sendEmptyMessage(MSG_SCALE_SMALL);
			touchEnable = false;
		}
	}
	public boolean isTouchEnable()
	{
		return touchEnable;
	}
	public void setTouchEnable(boolean touchEnable)
	{
		this.touchEnable = touchEnable;
	}

	/** 当前图片放大比例*/
	private float scale = 1.0f;
	
	/**
	 * One zoom-in step: grows the crop frame and the image rectangle by 10% about the same point,
	 * and returns false once zoom passes 10, the frame covers over 40% of the visible area, or a
	 * 10% larger frame would reach the visible extent on either axis.
	 */
	private boolean scaleLarge()
	{
		boolean result;
		if(scale > 10.0f)
		{
			result = false;
		}
		else
		{
			float dl = 0.1f;
			float x = (selfEndPoint.x - selfStartPoint.x >= maxEndPoint.x - maxStartPoint.x ? maxEndPoint.x - maxStartPoint.x : selfEndPoint.x - selfStartPoint.x);
			float y = (selfEndPoint.y - selfStartPoint.y >= maxEndPoint.y - maxStartPoint.y ? maxEndPoint.y - maxStartPoint.y : selfEndPoint.y - selfStartPoint.y);
			float checkArea = (endPoint.x - startPoint.x)*(endPoint.y - startPoint.y);
			float allArea = x * y;
			float percent = checkArea / allArea;
			if(percent > 0.4)
			{
				result = false;
			}
			else
			{
				if((endPoint.x - startPoint.x)*(1+dl) >= x
				 ||(endPoint.y - startPoint.y)*(1+dl) >= y )
				{
					result = false;
				}
				else
				{
					// Copies of the frame before resizing, since the anchor below needs the old
					// position.
					PointF start = new PointF(startPoint.x, startPoint.y);
					PointF end = new PointF(endPoint.x, endPoint.y);
					float lx,ly;
					// The slack lx (visible width minus frame width) is split so that each side
					// grows in proportion to its gap. Example: visible 0..1000, frame 300..600, lx
					// = 700, so the left grows 30*3/7 ≈ 12.86 and the right 30*4/7 ≈ 17.14, giving
					// 287.14..617.14.
					lx = x - (endPoint.x - startPoint.x);
					float spx = (selfEndPoint.x - selfStartPoint.x >= maxEndPoint.x - maxStartPoint.x ? maxStartPoint.x : selfStartPoint.x);
					float dx1 = (endPoint.x - startPoint.x)*dl*(startPoint.x - spx)/lx;
					float dx2 = (endPoint.x - startPoint.x)*dl*(1 - (startPoint.x - spx)/lx);
					startPoint.x = startPoint.x - dx1;
					endPoint.x = endPoint.x + dx2;
					ly = y - (endPoint.y - startPoint.y);
					float spy = (selfEndPoint.y - selfStartPoint.y >= maxEndPoint.y - maxStartPoint.y ? maxStartPoint.y : selfStartPoint.y);
					float dy1 = (endPoint.y - startPoint.y)*dl*(startPoint.y - spy)/ly;
					float dy2 = (endPoint.y - startPoint.y)*dl*(1 - (startPoint.y - spy)/ly);
					startPoint.y = startPoint.y - dy1;
					endPoint.y = endPoint.y + dy2;
					
					//刷新copy
					float dx = start.x + (start.x - spx)/lx*(end.x - start.x);
					// The anchor lies inside the old frame at the same fraction as the left gap
					// within the slack (300 + 3/7*300 ≈ 428.57), which is the point the frame just
					// grew about; growing the image by 10% about it (0..1000 becomes
					// -42.86..1057.14) keeps the frame over the same image content.
					dx1 = dl*(dx - maxStartPoint.x);
					dx2 = dl*(maxEndPoint.x - dx);
					maxStartPoint.x = maxStartPoint.x - dx1;
					maxEndPoint.x = maxEndPoint.x + dx2;
					float dy = start.y + (start.y - spy)/ly*(end.y - start.y);
					dy1 = dl*(dy - maxStartPoint.y);
					dy2 = dl*(maxEndPoint.y - dy);
					maxStartPoint.y = maxStartPoint.y - dy1;
					maxEndPoint.y = maxEndPoint.y + dy2;
					
					scale *= (1+dl);
					
					notifyImageViewChanged();
					invalidate();
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Reports the current image rectangle and view bounds to the listener, if one is set.
	 */
	private void notifyImageViewChanged()
	{
		if(cropOperateListener != null)
		{
			cropOperateListener.notifyImageViewChanged(maxStartPoint, maxEndPoint, selfStartPoint, selfEndPoint);
		}
	}
	
	/**
	 * Computed in refreshMaxArea; used by scaleSmall to locate the unzoomed image inside the view.
	 */
	private float cropImageViewScaleX = 1.0f,cropImageViewScaleY = 1.0f;
	
	/**
	 * 让裁剪框缩小
	 */
	private boolean scaleSmall()
	{
		// Returns false, ending the loop, once zoom is back at 1 or the frame covers under 40% of
		// the visible area.
		boolean result;
		if(scale <= 1.0f)
		{
			result = false;
		}
		else
		{
			float dl = 0.1f;
			float x = (selfEndPoint.x - selfStartPoint.x >= maxEndPoint.x - maxStartPoint.x ? maxEndPoint.x - maxStartPoint.x : selfEndPoint.x - selfStartPoint.x);
			float y = (selfEndPoint.y - selfStartPoint.y >= maxEndPoint.y - maxStartPoint.y ? maxEndPoint.y - maxStartPoint.y : selfEndPoint.y - selfStartPoint.y);
			float checkArea = (endPoint.x - startPoint.x)*(endPoint.y - startPoint.y);
			float allArea = x * y;
			float percent = checkArea / allArea;
			if(percent < 0.4)
			{
				result = false;
			}
			else
			{
				// Shrinks the last step so zoom lands exactly on 1: at scale 1.05, dl = 1 - 1/1.05
				// makes 1.05*(1-dl) = 1.
				dl = (scale*(1-dl) < 1 ? 1 - 1/scale : dl);
				// Image rectangle before shrinking, needed below to move the crop frame in step
				// with it.
				PointF maxStartPointTemp = new PointF(maxStartPoint.x, maxStartPoint.y);
				PointF maxEndPointTemp = new PointF(maxEndPoint.x, maxEndPoint.y);
				//y轴裁剪范围
				float ncytop,ncybot,inx,iny1,iny2,dy,dy1,dy2;
				// Top and bottom of the image at zoom 1, centred in the view; for a 1000-high view
				// with cropImageViewScaleY 0.5 this is 250..750.
				ncytop = (selfEndPoint.y - selfStartPoint.y)*(1-cropImageViewScaleY)/2.0f;
				ncybot = selfEndPoint.y - (selfEndPoint.y - selfStartPoint.y)*(1-cropImageViewScaleY)/2.0f;
				// Excess of the zoomed height over the unzoomed height; each side shrinks by dl
				// times the current height, times that side's share of the excess, so the image
				// moves back toward its fitted position.
				inx = (maxEndPoint.y - maxStartPoint.y) - (ncybot - ncytop);
				iny1 = (ncytop - maxStartPoint.y)/inx;
				dy1 = (maxEndPoint.y - maxStartPoint.y)*dl*iny1;
				iny2 = (maxEndPoint.y - ncybot)/inx;
				dy2 = (maxEndPoint.y - maxStartPoint.y)*dl*iny2;
				maxStartPoint.y = maxStartPoint.y + dy1;
				maxEndPoint.y = maxEndPoint.y - dy2;
				// x轴裁剪范围
				float ncxleft,ncxright,inx1,inx2,dx,dx1,dx2;
				ncxleft = (selfEndPoint.x - selfStartPoint.x)*(1-cropImageViewScaleX)/2.0f;
				ncxright = selfEndPoint.x - (selfEndPoint.x - selfStartPoint.x)*(1-cropImageViewScaleX)/2.0f;
				inx = (maxEndPoint.x - maxStartPoint.x) - (ncxright - ncxleft);
				inx1 = (ncxleft - maxStartPoint.x)/inx;
				dx1 = (maxEndPoint.x - maxStartPoint.x)*dl*inx1;
				inx2 = (maxEndPoint.x - ncxright)/inx;
				dx2 = (maxEndPoint.x - maxStartPoint.x)*dl*inx2;
				maxStartPoint.x = maxStartPoint.x + dx1;
				maxEndPoint.x = maxEndPoint.x - dx2;
				
				//裁剪框刷新copy
				dy = ncytop + (ncybot - ncytop)*iny1;
				// The point dy splits the unzoomed height in the same ratio as the excess; frame
				// edges above it move down and edges below it move up, each in proportion to how
				// far the image edge on that side moved.
				if(startPoint.y < dy)
				{
					startPoint.y = startPoint.y + (dy - startPoint.y)*dy1/(dy - maxStartPointTemp.y);
				}
				else if(startPoint.y > dy)
				{
					startPoint.y = startPoint.y - (startPoint.y - dy)*dy2/(maxEndPointTemp.y - dy);
				}
				if(endPoint.y < dy)
				{
					endPoint.y = endPoint.y + (dy - endPoint.y)*dy1/(dy - maxStartPointTemp.y);
				}
				else if(endPoint.y > dy)
				{
					endPoint.y = endPoint.y - (endPoint.y - dy)*dy2/(maxEndPointTemp.y - dy);
				}
				dx = ncxleft + (ncxright - ncxleft)*inx1;
				if(startPoint.x < dx)
				{
					startPoint.x = startPoint.x + (dx - startPoint.x)*dx1/(dx - maxStartPointTemp.x);
				}
				else if(startPoint.x > dx)
				{
					startPoint.x = startPoint.x - (startPoint.x - dx)*dx2/(maxEndPointTemp.x - dx);
				}
				if(endPoint.x < dx)
				{
					endPoint.x = endPoint.x + (dx - endPoint.x)*dx1/(dx - maxStartPointTemp.x);
				}
				else if(endPoint.x > dx)
				{
					endPoint.x = endPoint.x - (endPoint.x - dx)*dx2/(maxEndPointTemp.x - dx);
				}
				
				// The loop's stop condition uses this scale, so it must be updated on every step.
				scale *= (1-dl);
				
				notifyImageViewChanged();
				invalidate();
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * NONE ignores the gesture, TRANSXY drags one or two edges, and TRANSIN moves the whole frame.
	 */
	public enum OperationType
	{
		NONE,TRANSXY,TRANSIN
	}
	
	@Override
	public void handleMessage( Message msg )
	{
		// A step that did something schedules the next one 60 ms later; the first step that
		// returns false ends the loop and turns touch back on.
		if(msg.what == MSG_SCALE_LARGE)
		{
			if(scaleLarge())
			{
				handler.sendEmptyMessageDelayed(MSG_SCALE_LARGE, 60);
			}
			else
			{
				touchEnable = true;
			}
		}
		else if(msg.what == MSG_SCALE_SMALL)
		{
			if(scaleSmall())
			{
				handler.sendEmptyMessageDelayed(MSG_SCALE_SMALL, 60);
			}
			else
			{
				touchEnable = true;
			}
		}
	}
	
	
	/**
	 * Strict bounds, so a touch exactly on an edge is not inside.
	 */
	private boolean isInArea(float x,float y)
	{
		return x > startPoint.x && x < endPoint.x && y > startPoint.y && y < endPoint.y;
	}
	
	/**
	 * True when the point is more than touchSize beyond any side of the frame.
	 */
	private boolean isOutArea(float x,float y)
	{
		return x < startPoint.x - touchSize || x > endPoint.x + touchSize || y < startPoint.y - touchSize || y > endPoint.y + touchSize;
	}
	
	/**
	 * Returns the horizontal delta for moving the frame, stopping the frame at the image edge and
	 * at the view edge.
	 */
	private float getFinalX(float x)
	{
		float finalX;
		// Moving right tests the frame's right edge, and moving left tests its left edge.
		if(x - this.x > 0)
		{//向右
			finalX = endPoint.x + (x - this.x);
			finalX = (finalX > maxEndPoint.x ? maxEndPoint.x : finalX);
			if(finalX > selfEndPoint.x)
			{
				finalX = selfEndPoint.x;
				// When the frame is held at the view edge, the image rectangle moves the other way
				// by the finger delta, as long as the image still reaches the view edge after the
				// move, so a zoomed image can be panned by dragging the frame.
				if(maxEndPoint.x - (x - this.x) >= selfEndPoint.x)
				{
					maxStartPoint.x -= (x - this.x);
					maxEndPoint.x -= (x - this.x);
					notifyImageViewChanged();
				}
			}
			// Zero when the frame was already at its limit.
			finalX = finalX - endPoint.x;
		}
		else
		{//向左
			finalX = startPoint.x + (x - this.x);
			finalX = (finalX < maxStartPoint.x ? maxStartPoint.x : finalX);
			if(finalX < selfStartPoint.x)
			{
				finalX = selfStartPoint.x;
				if(maxStartPoint.x + (this.x - x) <= selfStartPoint.x)
				{
					maxStartPoint.x += (this.x - x);
					maxEndPoint.x += (this.x - x);
					notifyImageViewChanged();
				}
			}
			finalX = finalX - startPoint.x;
		}
		return finalX;
	}
	
	/**
	 * Vertical counterpart of getFinalX, using the top and bottom edges.
	 */
	private float getFinalY(float y)
	{
		float finalY;
		if(y - this.y > 0)
		{//向下
			finalY = endPoint.y + (y - this.y);
			finalY = (finalY > maxEndPoint.y ? maxEndPoint.y : finalY);
			if(finalY > selfEndPoint.y)
			{
				finalY = selfEndPoint.y;
				if(maxEndPoint.y - (y - this.y) >= selfEndPoint.y)
				{
					maxStartPoint.y -= (y - this.y);
					maxEndPoint.y -= (y - this.y);
					notifyImageViewChanged();
				}
			}
			finalY = finalY - endPoint.y;
		}
		else
		{//向上
			finalY = startPoint.y + (y - this.y);
			finalY = (finalY < maxStartPoint.y ? maxStartPoint.y : finalY);
			if(finalY < selfStartPoint.y)
			{
				finalY = selfStartPoint.y;
				if(maxStartPoint.y + (this.y - y) <= selfStartPoint.y)
				{
					maxStartPoint.y += (this.y - y);
					maxEndPoint.y += (this.y - y);
					notifyImageViewChanged();
				}
			}
			finalY = finalY - startPoint.y;
		}
		return finalY;
	}
	
	/**
	 * Moves both corners by the same amount, keeping the frame size.
	 */
	private void translateArea(float finalX,float finalY)
	{
		startPoint.x += finalX;
		startPoint.y += finalY;
		endPoint.x += finalX;
		endPoint.y += finalY;
	}
	
	/**
	 * Callback for changes to the image rectangle; receives the image rectangle followed by the
	 * view bounds.
	 */
	public interface CropOperateListener
	{
		/**
		 * 裁剪区域发生改变时的监听
		 * @param maxStartPoint
		 * @param maxEndPoint
		 * @param selfStartPoint
		 * @param selfEndPoint
		 */
		public void notifyImageViewChanged(PointF maxStartPoint,PointF maxEndPoint,PointF selfStartPoint,PointF selfEndPoint);
	}
	
	@Override
	protected void onDraw( Canvas canvas )
	{
		// Four shadow rectangles cover the view outside the frame: a full-height band on each
		// side, then above and below the frame.
		Paint paint = new Paint();
		paint.setColor(getContext().getResources().getColor(R.color.selectimage_crop_shadow));
		canvas.drawRect(0,0,startPoint.x,getHeight(), paint);
		//left top right bottom
		canvas.drawRect(startPoint.x,0,endPoint.x,startPoint.y, paint);
		canvas.drawRect(startPoint.x,endPoint.y,endPoint.x,getHeight(), paint);
		canvas.drawRect(endPoint.x,0,getWidth(),getHeight(), paint);
		
		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setColor(getContext().getResources().getColor(R.color.selectimage_crop_line));
		paint2.setStrokeWidth(2.0f);
		// Two lines each way split the frame into a 3x3 grid.
		int line = 3;
		float width = (endPoint.x - startPoint.x);
		float height = (endPoint.y - startPoint.y);
		//draw 3*3 line
		for(int i = 1;i<line;i++)
		{
			canvas.drawLine(startPoint.x + i*(width/line), startPoint.y, startPoint.x + i*(width/line),endPoint.y, paint2);
			canvas.drawLine(startPoint.x,startPoint.y + i*(height/line), endPoint.x,startPoint.y + i*(height/line), paint2);
		}
		
		// Frame border, drawn thicker and in another colour over the grid.
		paint2.setStrokeWidth(4.0f);
		paint2.setColor(getContext().getResources().getColor(R.color.selectimage_camera_focus_2));
		// draw big line
		canvas.drawLine(startPoint.x, startPoint.y, startPoint.x, endPoint.y, paint2);
		canvas.drawLine(endPoint.x, startPoint.y, endPoint.x, endPoint.y, paint2);
		canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, startPoint.y, paint2);
		canvas.drawLine(startPoint.x, endPoint.y, endPoint.x, endPoint.y, paint2);
		
		// Corner marks as long as the touch range; the 5 px offset is half the 10 px stroke, which
		// keeps each mark inside the frame.
		int lineLong = (int)touchSize;
		paint2.setStrokeWidth(10.0f);
		canvas.drawLine(startPoint.x + 5, startPoint.y, startPoint.x + 5, startPoint.y + lineLong, paint2);
		canvas.drawLine(startPoint.x, startPoint.y + 5, startPoint.x + lineLong, startPoint.y + 5, paint2);
		canvas.drawLine(startPoint.x + 5, endPoint.y - lineLong, startPoint.x + 5, endPoint.y, paint2);
		canvas.drawLine(startPoint.x, endPoint.y - 5, startPoint.x + lineLong, endPoint.y - 5, paint2);
		canvas.drawLine(endPoint.x - 5, startPoint.y, endPoint.x - 5, startPoint.y + lineLong, paint2);
		canvas.drawLine(endPoint.x - lineLong, startPoint.y + 5, endPoint.x, startPoint.y + 5, paint2);
		canvas.drawLine(endPoint.x - 5, endPoint.y - lineLong, endPoint.x - 5, endPoint.y, paint2);
		canvas.drawLine(endPoint.x - lineLong, endPoint.y - 5, endPoint.x, endPoint.y - 5, paint2);
		
	}
}
