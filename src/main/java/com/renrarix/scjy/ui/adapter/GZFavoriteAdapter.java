/*
 * Renders the class-circle favorites list. Each row shows the poster's avatar, name, time and
 * text, one row of thumbnails, and a delete icon. Avatar taps and delete taps go to DelListener,
 * so the owner decides what happens and must refresh the list after removing an item. A thumbnail
 * tap opens ViewImageActivity with every image URL of that post joined by commas and the index
 * that was tapped. Thumbnail views are created again on every bind, because each post has its own
 * number of images.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.gradezone.GZNewEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈收藏列表
 */
public class GZFavoriteAdapter extends BaseAdapter
{
	private LayoutInflater mLayoutInflater;
	private BaseActivity mBaseActivity;
	private List<GZNewEntity> mGZFavs = new ArrayList<GZNewEntity>();
	/**
	 * Optional. When it is null, avatar and delete taps are ignored.
	 */
	private DelListener mDelListener;

	public interface DelListener
	{
		void onClickAvatar(GZNewEntity gzNew);

		void deleteFav(GZNewEntity gzNew);
	}

	public GZFavoriteAdapter(BaseActivity baseActivity)
	{
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDelListener(DelListener delListener)
	{
		mDelListener = delListener;
	}

	/**
	 * Keeps the caller's list by reference. Each entity's getImageIds must return a non-null list,
	 * because getView reads its size.
	 */
	public void setGZFav(List<GZNewEntity> gzFavs)
	{
		mGZFavs = gzFavs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mGZFavs.size();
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
		if (convertView == null)
		{
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_gz_favorite, null);
			holder.divAvatar = (DynamicImageView) convertView.findViewById(R.id.div_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.llImages = (LinearLayout) convertView.findViewById(R.id.ll_images);
			holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		final GZNewEntity item = mGZFavs.get(position);

		// The default avatar from the SN is shown first and kept as the fallback, then the
		// circular avatar is requested by URL.
		int resId = XxtUtil.getDefaultAvatarResid(mBaseActivity, item.getSN());
		holder.divAvatar.setImageResource(resId);
		holder.divAvatar.setDefaultSrcResId(resId);
		mBaseActivity.addBroadcastView(holder.divAvatar);
		holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
		holder.divAvatar.requestImage(XxtUtil.getAvatarUrl(mBaseActivity, item.getSN(), true));
		holder.divAvatar.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mDelListener != null)
				{
					mDelListener.onClickAvatar(item);
				}
			}
		});

		holder.tvName.setText(item.getRealName());
		holder.tvTime.setText(item.getCreateDate());
		holder.tvContent.setText(item.getContent());

		// 图片缩略图，一行排开
		for (int i = 0; i < holder.llImages.getChildCount(); i++)
		{
			// A recycled row still holds the previous post's thumbnails. Each one had been passed
			// to addBroadcastView, so each is passed to removeBroadcastView before the layout is
			// cleared.
			mBaseActivity.removeBroadcastView((DynamicImageView) holder.llImages.getChildAt(i));
		}
		holder.llImages.removeAllViews();
		List<String> imageIds = item.getImageIds();
		// An empty image list hides the strip entirely instead of leaving an empty gap.
		holder.llImages.setVisibility(imageIds.size() > 0 ? View.VISIBLE : View.GONE);
		// Each thumbnail is a square of the size70 dimension, and neighbours are separated by the
		// size1 dimension.
		int width = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size70);
		int margin = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size1);
		for (int i = 0; i < imageIds.size(); i++)
		{
			// A final copy of the loop index, so each click listener knows which image it belongs
			// to.
			final int pos = i;
			DynamicImageView div = new DynamicImageView(mBaseActivity);
			div.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
			// Only thumbnails after the first get a left margin. Three images give margins of 0,
			// margin, margin.
			lp.leftMargin = i > 0 ? margin : 0;
			div.setLayoutParams(lp);
			div.setDefaultSrcResId(R.drawable.bg_gz_imgn);
			div.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The string is built when the tap happens, from the post's current IDs, and
					// ends with a comma. For IDs a and b it gives "urlA,urlB,". These URLs pass
					// false as the last argument, while the thumbnails request the same ID with
					// true.
					String urls = "";
					for (String id : item.getImageIds())
					{
						urls += XxtUtil.getGZImageUrl(mBaseActivity, id, 4, false) + ",";
					}
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
					intent.putExtra("extra_urls", urls);
					// The index of the tapped thumbnail, so the viewer can start on the image that
					// was touched.
					intent.putExtra("extra_pos", pos);
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
					mBaseActivity.startActivity(intent);
				}
			});
			// The view is added and registered before the image is requested. This matches the
			// removal done at the start of the next bind.
			holder.llImages.addView(div);
			mBaseActivity.addBroadcastView(div);
			div.requestImage(XxtUtil.getGZImageUrl(mBaseActivity, imageIds.get(i), 4, true));
		}

		// Reports the post only. The row stays until the owner changes the list.
		holder.ivDel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mDelListener != null)
				{
					mDelListener.deleteFav(item);
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{
		public DynamicImageView divAvatar;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvContent;
		public LinearLayout llImages;
		public ImageView ivDel;
	}
}
