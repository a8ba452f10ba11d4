/*
 * The pull-to-refresh header is a single inflated child whose height is set directly. Bottom
 * gravity makes its content appear from the bottom as the header grows. setHeaderViewState
 * switches between the normal, ready and refreshing looks: it rotates the arrow up on entering
 * ready, rotates it back down when returning from ready to normal, and replaces the arrow with a
 * progress bar while refreshing.
 */
package util.widget.ptrllv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrarix.scjy.R;

public class HeaderView extends LinearLayout
{
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	/**
	 * Length in milliseconds of each arrow rotation.
	 */
	private final int ROTATE_ANIM_DURATION = 180;

	private int state = STATE_NORMAL;

	public HeaderView(Context context)
	{
		this(context , null);
	}

	public HeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context)
	{
		// The child starts at zero height, so the header stays hidden until setVisiableHeight
		// grows it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		View v = LayoutInflater.from(context).inflate(R.layout.widget_listview_header, null);
		addView(v, lp);
		setGravity(Gravity.BOTTOM);
	}

	public int getHeaderViewState()
	{
		return state;
	}
	
	public void setHeaderViewState(int state)
	{
		// Calls with the current state return early, so an arrow animation is not restarted on
		// every move event.
		if (this.state == state)
			return;

		ImageView ivArrow = (ImageView) findViewById(R.id.iv_util_header_arrow);
		ProgressBar pb = (ProgressBar) findViewById(R.id.pb_util_lv_head);
		TextView tvTitle = (TextView) findViewById(R.id.tv_util_lv_title);

		switch (state)
		{
		case STATE_NORMAL:
			ivArrow.setVisibility(VISIBLE);
			pb.setVisibility(INVISIBLE);
			// Only a change from ready rotates the arrow back down; leaving refreshing just clears
			// the animation, since refreshing hid the arrow and left it unrotated.
			if (this.state == STATE_READY)
				ivArrow.startAnimation(getRotateDownAnimation());
			if (this.state == STATE_REFRESHING)
				ivArrow.clearAnimation();
			tvTitle.setText(R.string.widget_lv_header_hint_normal);
			break;

		case STATE_READY:
			ivArrow.setVisibility(VISIBLE);
			pb.setVisibility(INVISIBLE);
			if (this.state != STATE_READY)
			{
				ivArrow.clearAnimation();
				ivArrow.startAnimation(getRotateUpAnimation());
				tvTitle.setText(R.string.widget_lv_header_hint_ready);
			}
			break;

		case STATE_REFRESHING:
			ivArrow.clearAnimation();
			ivArrow.setVisibility(INVISIBLE);
			pb.setVisibility(VISIBLE);
			tvTitle.setText(R.string.widget_lv_header_hint_loading);
			break;

		default:
			break;
		}
		this.state = state;
	}

	private Animation getRotateUpAnimation()
	{
		RotateAnimation rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateUpAnimation.setDuration(ROTATE_ANIM_DURATION);
		// Fill-after keeps the arrow at -180 degrees once the animation ends, until the reverse
		// rotation or clearAnimation resets it.
		rotateUpAnimation.setFillAfter(true);
		return rotateUpAnimation;
	}

	private Animation getRotateDownAnimation()
	{
		RotateAnimation rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateDownAnimation.setDuration(ROTATE_ANIM_DURATION);
		rotateDownAnimation.setFillAfter(true);
		return rotateDownAnimation;
	}

	public void setVisiableHeight(int height)
	{
		// Negative heights, such as those produced by an upward drag, clamp to 0.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getChildAt(0).getLayoutParams();
		lp.height = height;
		getChildAt(0).setLayoutParams(lp);
	}

	public int getVisiableHeight()
	{
		// Returns the child's height from the last layout pass, so right after setVisiableHeight
		// it can still hold the old value until layout runs again.
		return getChildAt(0).getHeight();
	}
}
