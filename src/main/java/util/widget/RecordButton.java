/*
 * A press-and-hold button that reports recording status changes to a listener while switching its
 * text and background between idle, pressed and cancel forms. Pressing reports START. Lifting
 * reports COMPLETE, or CANCEL when outsideCancel is on and the finger is outside the button. With
 * outsideCancel on, each move reports PAUSE while the finger is outside and RESUME while it is
 * inside.
 */
package util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renrarix.scjy.R;

public class RecordButton extends AppCompatButton
{
	/**
	 * Status codes passed to OnRecordStatusChangedListener. START opens a gesture, and CANCEL or
	 * COMPLETE ends it.
	 */
	public final static int STATUS_RECORD_START 	= 1;
	public final static int STATUS_RECORD_RESUME 	= 2;
	public final static int STATUS_RECORD_PAUSE 	= 3;
	public final static int STATUS_RECORD_CANCEL	= 4;
	public final static int STATUS_RECORD_COMPLETE	= 5;

	private boolean outsideCancel;
	private Drawable background;
	private Drawable backgroundPress;
	private String text;
	private String textPress;
	private String textCancel;
	private OnRecordStatusChangedListener onRecordStatusChangedListener;

	public interface OnRecordStatusChangedListener
	{
		public void onRecordStatusChanged(int status);
	}

	public void setOnRecordStatusChangedListener(OnRecordStatusChangedListener onRecordStatusChangedListener)
	{
		this.onRecordStatusChangedListener = onRecordStatusChangedListener;
	}

	public RecordButton(Context context)
	{
		this(context, null);
	}

	public RecordButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs)
	{
		// Attributes are read by index, so indices 0 to 5 must follow the styleable order:
		// outsideCancel, background, pressed background, text, pressed text and cancel text.
		TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.RecordButton);
		outsideCancel = t.getBoolean(0, false);
		background = t.getDrawable(1);
		backgroundPress = t.getDrawable(2);
		text = t.getString(3);
		textPress = t.getString(4);
		textCancel = t.getString(5);

		setBackgroundDrawable(background);
		setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			setText(textPress);
			setBackgroundDrawable(backgroundPress);

			if (onRecordStatusChangedListener != null)
				onRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_START);
			break;

		case MotionEvent.ACTION_MOVE:
			// Moves are ignored unless outsideCancel is set. The test runs on every move event, so
			// the listener gets repeated PAUSE or RESUME calls while the finger stays on one side,
			// and a point exactly at the width or height still counts as inside.
			if (outsideCancel)
				if (event.getY() < 0 || event.getY() > getHeight() || event.getX() < 0 || event.getX() > getWidth())
				{
					setText(textCancel);
					if (onRecordStatusChangedListener!= null)
						onRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_PAUSE);
				}
				else
				{
					setText(textPress);
					if (onRecordStatusChangedListener != null) 
						onRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_RESUME);
				}
			break;

		case MotionEvent.ACTION_CANCEL:
			setText(text);
			setBackgroundDrawable(background);

			// A system cancel reports CANCEL when outsideCancel is set; otherwise it still
			// completes the recording.
			if (outsideCancel)
			{
				if (onRecordStatusChangedListener != null)
					onRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_CANCEL);
			}
			else
			{
				if (onRecordStatusChangedListener != null)
					onRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_COMPLETE);
			}
			break;

		case MotionEvent.ACTION_UP:
			setText(text);
			setBackgroundDrawable(background);
			if (outsideCancel)
			{
				// Same bounds test as in ACTION_MOVE, applied to the release point.
				if (event.getY() < 0 || event.getY() > getHeight() || event.getX() < 0 || event.getX() > getWidth())
				{
					if (onRecordStatusChangedListener != null)
						onRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_CANCEL);
				}
				else
				{
					if (onRecordStatusChangedListener != null)
						onRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_COMPLETE);
				}
			}
			else
			{
				if (onRecordStatusChangedListener != null)
					onRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_COMPLETE);
			}
			break;
		}
		// Returning true for every action, including unhandled ones, keeps the rest of the gesture
		// coming to this button.
		return true;
	}

	/**
	 * Only restores the idle look; no status is reported to the listener.
	 */
	public void stopRecord()
	{
		setText(text);
		setBackgroundDrawable(background);
	}
}
