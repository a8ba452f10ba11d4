/*
 * Lists the recipients of a scheduled message, each with a circular avatar loaded by SN, the real
 * name and a delete icon. The adapter never removes anyone itself. A delete tap only reports the
 * person to DelListener, and the owner must change the list and call setPersons again. The
 * constructor's type decides once whether the delete icon appears: 0 shows it, and any other value
 * hides it.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时短信的接收人，新建时可删除
 */
public class CteateTimingAdapter extends BaseAdapter
{
	private BaseActivity mBaseActivity;
	private LayoutInflater mLayoutInflater;
	private List<PersonEntity> mPersons = new ArrayList<PersonEntity>();
	/** 0:创建，1:预览 **/
	private int mType;
	/**
	 * Optional. When it is null, delete taps do nothing.
	 */
	private DelListener mDelListener;

	public interface DelListener
	{
		void deleteUser(PersonEntity user);
	}

	/**
	 * The type cannot be changed later, so creating and previewing need separate adapter
	 * instances.
	 */
	public CteateTimingAdapter(BaseActivity baseActivity, int type)
	{
		mBaseActivity = baseActivity;
		mType = type;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDelListener(DelListener delListener)
	{
		mDelListener = delListener;
	}

	/**
	 * Keeps the caller's list by reference and redraws.
	 */
	public void setPersons(List<PersonEntity> persons)
	{
		mPersons = persons;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mPersons.size();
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
			convertView = mLayoutInflater.inflate(R.layout.item_create_timing_person, null);
			holder.divAvatar = (DynamicImageView) convertView.findViewById(R.id.div_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		final PersonEntity item = mPersons.get(position);

		// The SN-based default avatar is shown at once and also given to the view as its fallback.
		// This happens before requestImage starts loading the real avatar URL, so a recycled row
		// never shows the previous person's picture while loading.
		int resId = XxtUtil.getDefaultAvatarResid(mBaseActivity, item.getSN());
		holder.divAvatar.setImageResource(resId);
		holder.divAvatar.setDefaultSrcResId(resId);
		mBaseActivity.addBroadcastView(holder.divAvatar);
		holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
		holder.divAvatar.requestImage(XxtUtil.getAvatarUrl(mBaseActivity, item.getSN(), true));

		holder.tvName.setText(item.getRealName());

		// Uses the raw value 0 instead of a named constant. Only the creating mode shows the
		// delete icon.
		holder.ivDel.setVisibility(mType == 0 ? View.VISIBLE : View.GONE);
		// The listener is set again on every bind, so it captures this row's person rather than
		// the person a recycled row showed before.
		holder.ivDel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mDelListener != null)
				{
					mDelListener.deleteUser(item);
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{
		public DynamicImageView divAvatar;
		public TextView tvName;
		public ImageView ivDel;
	}
}
