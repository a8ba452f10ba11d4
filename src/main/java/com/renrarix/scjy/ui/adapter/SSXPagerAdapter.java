/*
 * Supplies ViewPager pages of book content, each page being either text sized from a stored
 * preference or an image fetched by page id. setPages either takes a ready list or builds one from
 * a map keyed by page-id strings. The map form gathers the run of consecutive ids around a given
 * page and records where that run starts. instantiateItem inflates and fills a page view,
 * registers its image and progress views with the activity, and adds the page to the container.
 * destroyItem removes the view and unregisters those same two views, so the two calls must stay
 * paired.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ssl.PageEntity;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.suishixue.ContentAnalysisActivity;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.FileTask;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;
import com.renrarix.scjy.util.ui.widget.DynamicProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SSXPagerAdapter extends PagerAdapter
{
	private BaseActivity	mBaseActivity;
	private LayoutInflater	mLayoutInflater;

	/**
	 * Holds the page id of the first entry in mPages when the map-based setPages built the list.
	 * It starts at 1, and the list-based setPages leaves it unchanged.
	 */
	private long			mStartIndex	= 1;
	private List<PageEntity>	mPages;
	private int					mTextSize;
	private String				mBookName;


	public SSXPagerAdapter(BaseActivity baseActivity)
	{
		mPages = new ArrayList<PageEntity>();

		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The size preference is read once here, so a change takes effect only in a newly created
		// adapter.
		mTextSize = ShareManager.getTextSize(baseActivity);
	}

	public long getStartIndex()
	{
		return mStartIndex;
	}

	public void setPages(long pageId, Map<String, PageEntity> pageIdMap, String bookName)
	{
		// Map keys are the decimal string of the page id. A missing current page leaves the old
		// pages, book name and start index untouched.
		PageEntity curPage = pageIdMap.get("" + pageId);
		if (curPage == null)
		{
			return;
		}

		List<PageEntity> pages = new ArrayList<PageEntity>();

		pages.add(curPage);

		// Walks downward from pageId, prepending each page found until an id is missing. For
		// example, with keys 3, 4, 5 and pageId 5, the loop stops at i = 2, which gives
		// mStartIndex 3 and the list 3, 4, 5.
		long i = pageId;
		while (true)
		{
			i--;
			PageEntity page = pageIdMap.get("" + i);
			if (page != null)
			{
				pages.add(0, page);
				continue;
			}

			break;
		}

		//向前查找,如果没有了,则为起始pageId,也就是生成的第一页.
		mStartIndex = i + 1;

		//向后查找连续的页面
		i = pageId;
		// Walks upward and appends the following pages. With keys 3 to 7 and pageId 5, pages 6 and
		// 7 are appended and the scan stops at 8.
		while (true)
		{
			i++;
			PageEntity page = pageIdMap.get("" + i);
			if (page != null)
			{
				pages.add(page);
				continue;
			}

			break;
		}

		mPages = pages;
		mBookName = bookName;
		notifyDataSetChanged();
	}

	public void setPages(List<PageEntity> pages, String bookName)
	{
		mPages = pages;
		mBookName = bookName;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		// The object returned by instantiateItem is the inflated view itself, so an identity
		// comparison matches a page to its view.
		return (arg0 == arg1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		View view = (View) object;
		container.removeView(view);
		// Undoes the two addBroadcastView calls that instantiateItem made for this page's image
		// view and progress bar.
		DynamicImageView iv = (DynamicImageView) view.findViewById(R.id.div_question);
		mBaseActivity.removeBroadcastView(iv);

		DynamicProgressBar pb = (DynamicProgressBar) view.findViewById(R.id.dpb);
		mBaseActivity.removeBroadcastView(pb);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = mLayoutInflater.inflate(R.layout.item_ssx_content, null);

		ScrollView sv = (ScrollView) view.findViewById(R.id.sv);
		sv.setVerticalFadingEdgeEnabled(false);
		sv.setHorizontalFadingEdgeEnabled(false);

		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);

		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		tvName.setText(mBookName);

		// Preference values 0, 1 and 2 map to sizes 20, 23 and 26; any other value keeps the size
		// set in the layout.
		if (mTextSize == 0)
		{
			tvContent.setTextSize(20);
		}
		else if (mTextSize == 1)
		{
			tvContent.setTextSize(23);
		}
		else if (mTextSize == 2)
		{
			tvContent.setTextSize(26);
		}

		// Show type 1 shows the text view and show type 2 shows the image view; any other value
		// hides both, although the text is still set.
		tvContent.setVisibility(mPages.get(position).getShowType() == 1 ? View.VISIBLE : View.INVISIBLE);

		final PageEntity item = mPages.get(position);
		Button bt = (Button) view.findViewById(R.id.bt_note);
		// The note button is hidden only when show type an is 1 and the analysis content is empty.
		// Otherwise it opens ContentAnalysisActivity with this page.
		if (item.getShowTypeAn() == 1 && StringUtil.isEmpty(item.getContentAn()))
		{
			// 隐藏
			bt.setVisibility(View.INVISIBLE);
		}
		bt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mBaseActivity, ContentAnalysisActivity.class);
				intent.putExtra("extra_pagelist", item);

				mBaseActivity.startActivity(intent);

			}
		});

		DynamicImageView imgView = (DynamicImageView) view.findViewById(R.id.div_question);
		mBaseActivity.addBroadcastView(imgView);

		imgView.setVisibility(mPages.get(position).getShowType() == 2 ? View.VISIBLE : View.INVISIBLE);

		final DynamicProgressBar pb = (DynamicProgressBar) view.findViewById(R.id.dpb);
		mBaseActivity.addBroadcastView(pb);
		if (mPages.get(position).getShowType() == 2)
		{
			// The image url is built from the page id, and the progress bar is tagged with that
			// same url before the image is requested.
			final String url = XxtUtil.getImageUrl(mBaseActivity, item.getPageId() + "", 10);

			imgView.setShowType(FileTask.ShowType.BARS);
			imgView.setImageType(ImageTask.ImageType.FIXWIDTH);
			imgView.setScaleType(ImageView.ScaleType.MATRIX);

			// The fixed image width is the screen width less the size26 dimension; for example, a
			// 720 px screen and a 20 px dimension give 700 px.
			int size = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size26);
			imgView.setFixWidth(NormalUtil.getScreenWidth(mBaseActivity) - size);
			imgView.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			imgView.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));

			pb.setImageTag(url);

			imgView.requestImage(url);

			// Tapping the image opens ViewImageActivity on the same url, with a default drawable.
			imgView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 跳转
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
					intent.putExtra("extra_urls", url);
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);

					mBaseActivity.startActivity(intent);

				}
			});
		}
		else
		{
			tvContent.setText(mPages.get(position).getContent());
		}

		// The view is added to the container before it is returned, as PagerAdapter requires of
		// instantiateItem.
		container.addView(view);

		return view;
	}
}
