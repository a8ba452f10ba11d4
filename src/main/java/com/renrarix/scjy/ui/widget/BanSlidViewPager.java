/*
 * A ViewPager whose swiping can be switched off at runtime: while the flag is set, both touch
 * handlers return false, so the pager neither takes gestures from its children nor handles its
 * own. Otherwise it defers to ViewPager and turns any exception thrown there into false.
 */
package com.renrarix.scjy.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BanSlidViewPager extends ViewPager{

	 public BanSlidViewPager(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        mBanSlid = false;
	    }
	    public BanSlidViewPager(Context context) {
	        super(context);
	        mBanSlid = false;
	    }

	    /**
	     * Both constructors start this at false, so a new pager swipes normally until
	     * setBanSlid(true).
	     */
	    private boolean mBanSlid;
	    public void setBanSlid(boolean banSlid){
	        mBanSlid = banSlid;
	    }
	    @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
	        if(mBanSlid){
	            return false;
	        }else {
	            try {
	                return super.onInterceptTouchEvent(ev);
	            } catch (Exception e) {
	                return false;
	            }
	        }
	    }
	    @Override
	    public boolean onTouchEvent(MotionEvent ev) {
	        if(mBanSlid){
	            return false;
	        }else {
	            try {
	                return super.onTouchEvent(ev);
	            } catch (Exception e) {
	                return false;
	            }
	        }
	    }
}
