/*
 * Runs a two-page intro pager that inflates the same layout for each page and tells the pages
 * apart by image level. Only the second page shows its start button, and tapping it calls the
 * OnSkipListener if one has been set. Each created page is kept in mViews by position so
 * destroyItem removes the same view it added.
 */
package com.renrarix.scjy.ui.adapter;

import android.app.Service;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.renrarix.scjy.R;

public class BootPagerAdapter extends PagerAdapter {

    /**
     * Its length fixes getCount at 2; adding pages needs a larger array and a matching change to
     * the start-button check.
     */
    private View[]                mViews = new View[2];
    private LayoutInflater        mLayoutInflater;
    private OnSkipListener        mOnSkipListener;

    public BootPagerAdapter(Context context) {
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    public interface OnSkipListener {

        public void onSkip();
    }

    public void setOnSkipListener(OnSkipListener onSkipListener) {
        mOnSkipListener = onSkipListener;
    }

    /**
     * One listener is shared by every page's start button; with no OnSkipListener set, a tap does
     * nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mOnSkipListener != null) {
                mOnSkipListener.onSkip();
            }
        }
    };

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(mViews[position]);
    }

    @Override
    public int getCount() {
        return mViews.length;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View v = mLayoutInflater.inflate(R.layout.item_bootpager, null);
        ImageView iv = (ImageView) v.findViewById(R.id.iv);
        // Page 0 gets image level 1 and page 1 gets level 2.
        iv.setImageLevel(position + 1);

        View btnStart = v.findViewById(R.id.btn_start);
        btnStart.setOnClickListener(mOnClickListener);
        // INVISIBLE rather than GONE keeps the button's space, so both pages lay out alike.
        btnStart.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);

        mViews[position] = v;

        ((ViewPager) container).addView(mViews[position], 0);

        return mViews[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

}
