/*
 * Feeds a list of SysImageEntity items to an AdapterView as image cells. setImages swaps in the
 * whole list and triggers a redraw. getView builds or reuses a cell, sizes its DynamicImageView to
 * a third of the usable screen width, asks it to load the item's path, and shows a check mark when
 * the item is selected. Every bound image view is passed to the activity's addBroadcastView.
 */
package com.renrarix.scjy.util.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.entity.sysimage.SysImageEntity;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统图片适配器
 */
public class SysImageAdapter extends BaseAdapter
{
	private BaseActivity			mBaseActivity;
	private LayoutInflater			mLayoutInflater;
	
	private List<SysImageEntity>	mImages	= new ArrayList<>();
	
	public SysImageAdapter(BaseActivity baseActivity)
	{
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater)mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setImages(List<SysImageEntity> images)
	{
		// The list is kept by reference rather than copied, and must not be null because getCount
		// calls size() on it.
		mImages = images;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return mImages.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return mImages.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The position is used as the id, so ids name slots in the current list and do not follow
		// an entity across setImages calls.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// The holder is created and tagged only on first inflation; reused views read it back from
		// the tag below and so skip findViewById.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_picture, null);
			viewHolder.div = (DynamicImageView)convertView.findViewById(R.id.div);
			viewHolder.iv = (ImageView)convertView.findViewById(R.id.iv);
			convertView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder)convertView.getTag();
		final SysImageEntity item = mImages.get(position);
		// This runs on every bind, including for recycled cells that were already passed before.
		mBaseActivity.addBroadcastView(viewHolder.div);
		// Five size3 gaps are removed from the screen width and the rest is split in three; for
		// example, a 1080 px screen with size3 of 10 px gives 1030 px, so each cell is 343 px
		// square.
		int size = NormalUtil.getScreenWidth(mBaseActivity) - mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size3) * 5;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size / 3, size / 3);
		viewHolder.div.setLayoutParams(lp);
		viewHolder.div.setThumbnailWidth(250f);
		viewHolder.div.setThumbnailHeight(250f);
		viewHolder.div.setDefaultSrcResId(R.drawable.bg_album);
		viewHolder.div.requestImage(item.getPath(), "");
		if (item.isSelect())
		{
			viewHolder.iv.setImageResource(R.drawable.ic_checked);
		}
		else
		{
			// Clearing the image stops a recycled cell from keeping the previous item's check
			// mark.
			viewHolder.iv.setImageBitmap(null);
		}
		return convertView;
	}
	
	public static class ViewHolder
	{
		public DynamicImageView	div;												//图片					
		public ImageView		iv;													//选中
	}
	
}
