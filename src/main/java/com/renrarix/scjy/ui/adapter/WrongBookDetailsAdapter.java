/*
 * Pages through an array of image addresses in a ViewPager, creating one DragImageView per page.
 * Each page is given the usable screen size, shows the default resource until its image loads, and
 * is registered with the activity for its lifetime. destroyItem removes the page from the
 * container and unregisters it. This unregistering relies on every page being a DynamicImageView.
 */
package com.renrarix.scjy.ui.adapter;

import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.ui.widget.DragImageView;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.FileTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

public class WrongBookDetailsAdapter extends PagerAdapter
{
	private BaseActivity	mBaseActivity;
	private String[]		mImages;
	private int				mDefaultResid;

	public WrongBookDetailsAdapter(BaseActivity baseActivity, String[] images, int defaultResid)
	{
		this.mBaseActivity = baseActivity;
		this.mImages = images;
		this.mDefaultResid = defaultResid;
	}

	@Override
	public int getCount()
	{
		return mImages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		View v = (View) object;
		container.removeView(v);

		DynamicImageView div = (DynamicImageView) v;
		mBaseActivity.removeBroadcastView(div);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		DragImageView div = new DragImageView(mBaseActivity);
		div.setTag(mImages[position]);

		div.setmActivity(mBaseActivity);
		
		Rect frame = new Rect();
		mBaseActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		
		WindowManager manager = mBaseActivity.getWindowManager(); 
		int width = manager.getDefaultDisplay().getWidth();
		// Height excludes the status bar, which is the top inset of the visible frame.
		int height = manager.getDefaultDisplay().getHeight() - frame.top; 
		
		div.setScreen_W(width);
		div.setScreen_H(height);
		mBaseActivity.addBroadcastView(div);
		div.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
		div.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
		div.setShowType(FileTask.ShowType.NONE);
		div.setImageResource(mDefaultResid);
		div.setDefaultSrcResId(mDefaultResid);
		div.setScaleTypes(ImageView.ScaleType.FIT_CENTER);
		
		// Addresses on the host returned by ShareManager are requested directly. Any other value
		// first has its old image cleared and is then requested with an empty second argument.
		if(mImages[position].contains(ShareManager.getHttpHostAddress(mBaseActivity, 9)))
		{
			div.requestImage(mImages[position]);
		}
		else
		{
			div.clearImage(mImages[position],"");
			div.requestImage(mImages[position],"");
		}
		container.addView(div);
		return div;
	}	
}
