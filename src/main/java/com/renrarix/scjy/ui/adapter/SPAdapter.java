/*
 * Binds a list of SpEntity rows into a list view and opens one of two screens when a row is
 * tapped. Each row shows a round logo loaded from a URL and a name. Callers hand over the list
 * with setSps, which triggers a redraw. getView then reuses row views through a ViewHolder kept in
 * the view tag, and rebinds the logo, name and click target for each position.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.sp.SpEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.sp.SPDetailsActivity;
import com.renrarix.scjy.ui.activity.application.sp.SPHomeActivity;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 学科首页adapter
 */
public class SPAdapter extends BaseAdapter
{

	private BaseActivity mBaseActivity;
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts empty so getCount returns 0 before setSps is first called.
	 */
	private List<SpEntity> mSps = new ArrayList<SpEntity>();

	/**
	 * @param baseActivity
	 */
	public SPAdapter(BaseActivity baseActivity)
	{
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 名称：设置数据
	 * 
	 * @param sps
	 */
	public void setSps(List<SpEntity> sps)
	{
		// The caller's list is kept by reference, not copied. It must not be null, since getCount
		// calls size() on it.
		mSps = sps;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mSps.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A row layout is inflated only when there is no recycled view to reuse. The holder caches
		// the child lookups so later binds skip findViewById.
		if (convertView == null)
		{
			ViewHolder holder = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.item_sp, null);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.divLogo = (DynamicImageView) convertView.findViewById(R.id.div_sp_logo);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		final SpEntity item = mSps.get(position);

		String url = XxtUtil.getSpLogoUrl(mBaseActivity, item.getImageId(), true);

		mBaseActivity.addBroadcastView(holder.divLogo);
		// Both the placeholder and the default source use the kindergarten logo when
		// XxtUtil.isKindergarten is true and the regular logo otherwise, so a row shows a logo
		// before the remote image arrives.
		holder.divLogo.setImageResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_sp_logo_kid : R.drawable.ic_sp_logo);
		holder.divLogo.setDefaultSrcResId(!XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_sp_logo : R.drawable.ic_sp_logo_kid);
		holder.divLogo.setImageType(ImageTask.ImageType.ROUND);
		holder.divLogo.requestImage(url);
		holder.tvName.setText(item.getName());
		
		holder.rl.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Followed items open SPHomeActivity and all others open SPDetailsActivity, both
				// receiving the whole entity under extra_sp. The listener captures the final item,
				// so every bind gives a recycled row a listener for its new position.
				if (item.isFollow())
				{
					Intent intent = new Intent(mBaseActivity, SPHomeActivity.class);
					intent.putExtra("extra_sp", item);
					mBaseActivity.startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(mBaseActivity, SPDetailsActivity.class);
					intent.putExtra("extra_sp", item);
					mBaseActivity.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{

		public RelativeLayout rl;
		public DynamicImageView divLogo;
		public TextView tvName;
	}

}
