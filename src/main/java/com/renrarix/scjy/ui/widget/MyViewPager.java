/*
 * A ViewPager that reports horizontal swipes to an optional listener alongside its normal paging.
 * dispatchTouchEvent records where a touch goes down, then on up or cancel compares the travel. A
 * mostly horizontal drag of more than 40 pixels to the right calls pagerMove(true), and one of
 * more than 40 to the left calls pagerMove(false). Every event is passed on to ViewPager whether
 * or not the listener fires.
 */
package com.renrarix.scjy.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager{
        public interface OnPagerMoveListener{
            /**
             * 左右移动touch回调
             */
        	public void pagerMove(boolean isPrevious);
        }
        
        private OnPagerMoveListener mOnPagerMoveListener;

        public void setOnPagerMoveListener(OnPagerMoveListener onPagerMoveListener){
            this.mOnPagerMoveListener = onPagerMoveListener;
        }

        public MyViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        public MyViewPager(Context context) {
            super(context);
        }

        private float mX;
        private float mY;
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.mX = event.getX();
                this.mY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                float offsetY = Math.abs(event.getY() - this.mY);
                float offsetX = Math.abs(event.getX() - this.mX);
                // Negative when horizontal travel exceeds vertical; for example, down at (100,50)
                // and up at (160,60) gives 10 - 60 = -50, and since 160 - 100 = 60 > 40,
                // pagerMove(true) is called.
                float dis = offsetY - offsetX;
                if (null != this.mOnPagerMoveListener) {
                    if (dis < 0) {
                        if (event.getX() - this.mX > 40.0f) {
                            this.mOnPagerMoveListener.pagerMove(true);
                        }
                        if (event.getX() - this.mX < -40.0f) {
                            this.mOnPagerMoveListener.pagerMove(false);
                        }
                    }
                }
            }
            // Exceptions from ViewPager's dispatch are swallowed, and the event is then reported
            // as unhandled (false).
            boolean result = false;
            try {
                result = super.dispatchTouchEvent(event);
            } catch (Exception e) {
            }
            return result;
        }
    }
