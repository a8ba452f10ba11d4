/*
 * Shows searched people with an avatar, a name and a check button. The type given to setPersons
 * switches between pick mode and multi-select mode: types 2 and 3 hand a tapped row to the
 * OnAbListener, and any other type toggles the person's checked flag. The avatar starts from a
 * default drawable chosen by XxtUtil. The real avatar is requested only when that default is not a
 * dept or class drawable, round in kindergarten mode and circular otherwise. Tapping the avatar
 * opens StudentInfoActivity for that person's SN.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.addressbook.StudentInfoActivity;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchPersonAdapter extends BaseAdapter
{
	private BaseActivity	mBaseActivity;
	private LayoutInflater	mLayoutInflater;
	private OnAbListener	mOnAbListener;
	// 类型为2或3时,点击条目回调选择,不显示勾选框
	private int				mType;

	private List<PersonEntity>	mPersons;

	public SearchPersonAdapter(BaseActivity baseActivity)
	{
		mPersons = new ArrayList<PersonEntity>();

		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnAbListener(OnAbListener onAbListener)
	{
		mOnAbListener = onAbListener;
	}

	/**
	 * The type is stored together with the list because it is read when rows are inflated and
	 * again on every row tap.
	 */
	public void setPersons(List<PersonEntity> persons, int type)
	{
		mPersons = persons;
		mType = type;
		this.notifyDataSetChanged();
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
			ViewHolder viewHolder = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.item_search_person, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.divAvatar = (DynamicImageView) convertView.findViewById(R.id.div_avatar);
			viewHolder.ibCheck = (ImageButton) convertView.findViewById(R.id.ib_check);
			// The check button is hidden only when a row is first inflated. A recycled row
			// therefore keeps the visibility chosen under the type that applied when it was
			// created.
			if (mType == 2 || mType == 3)
			{
				viewHolder.ibCheck.setVisibility(View.INVISIBLE);
			}

			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		final PersonEntity item = mPersons.get(position);

		viewHolder.tvName.setText(item.getRealName());

		// The default drawable is set as the background on every bind, whether or not a real
		// avatar is then requested.
		int defaultAvatarResId = XxtUtil.getDefaultAvatarResid(mBaseActivity, item.getSN());
		viewHolder.divAvatar.setBackgroundResource(defaultAvatarResId);
		if (XxtUtil.isKindergarten(mBaseActivity))
		{
			if (defaultAvatarResId == R.drawable.bg_dept_avatar_kid || defaultAvatarResId == R.drawable.bg_class_avatar_kid)
			{
				// Dept and class defaults request no avatar download; the image bitmap is cleared
				// instead.
				viewHolder.divAvatar.setImageBitmapNull();
			}
			else
			{
				String url = XxtUtil.getAvatarUrl(mBaseActivity, item.getSN(), true);
				// The avatar view is registered with the activity before requestImage on every
				// bind that downloads an avatar.
				mBaseActivity.addBroadcastView(viewHolder.divAvatar);
				viewHolder.divAvatar.setImageType(ImageTask.ImageType.ROUND);
				viewHolder.divAvatar.requestImage(url);
			}
		}
		else
		{
			if (defaultAvatarResId == R.drawable.bg_dept_avatar || defaultAvatarResId == R.drawable.bg_class_avatar)
			{
				viewHolder.divAvatar.setImageBitmapNull();
			}
			else
			{
				String url = XxtUtil.getAvatarUrl(mBaseActivity, item.getSN(), true);
				mBaseActivity.addBroadcastView(viewHolder.divAvatar);
				viewHolder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
				viewHolder.divAvatar.requestImage(url);
			}
		}

		// Unchecked rows always use ic_unchecked. Checked rows pick the kindergarten or the normal
		// drawable.
		viewHolder.ibCheck.setBackgroundResource(item.isChecked() ? (XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_checked_kid : R.drawable.ic_checked)
				: R.drawable.ic_unchecked);

		viewHolder.divAvatar.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mBaseActivity, StudentInfoActivity.class);
				intent.putExtra("extra_sn", item.getSN());
				intent.putExtra("extra_type_send_sms", false);
				mBaseActivity.startActivity(intent);
			}
		});

		viewHolder.ibCheck.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggling one person leaves the other people's flags as they are, so several
				// people can be checked at once.
				item.setChecked(!item.isChecked());

				notifyDataSetChanged();
			}
		});

		convertView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// In pick modes a row tap only reports the person and changes no flag; with no
				// listener set, the tap does nothing.
				if (mType == 2 || mType == 3)
				{
					if (mOnAbListener != null)
					{
						mOnAbListener.onSelectPerson(item);
					}
				}
				else
				{
					item.setChecked(!item.isChecked());
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}


	public static class ViewHolder
	{
		public TextView			tvName;
		public DynamicImageView	divAvatar;
		public ImageButton		ibCheck;
	}
}
