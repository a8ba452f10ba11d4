/*
 * Lists schools by name and organisation code, with a single-choice check mark kept in each
 * SchoolEntity's checked flag. Tapping a row or its check button clears the flag on every school
 * in the list, sets it on the tapped school and refreshes. After any tap, exactly one school is
 * checked. The checked icon uses a separate kindergarten drawable when XxtUtil reports
 * kindergarten mode.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.SchoolEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SchoolCodeAdapter extends BaseAdapter
{
	private BaseActivity	mBaseActivity;
	private LayoutInflater	mLayoutInflater;

	/**
	 * The list is held without copying, so the checked flags set here are visible to whoever
	 * passed the list in.
	 */
	private List<SchoolEntity>	mSchools;

	public SchoolCodeAdapter(BaseActivity baseActivity)
	{
		mSchools = new ArrayList<SchoolEntity>();

		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSchools(List<SchoolEntity> schools)
	{
		mSchools = schools;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mSchools.size();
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

			convertView = mLayoutInflater.inflate(R.layout.item_school_code, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvCode = (TextView) convertView.findViewById(R.id.tv_code);
			viewHolder.ibCheck = (ImageButton) convertView.findViewById(R.id.ib_check);

			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		final SchoolEntity item = mSchools.get(position);

		viewHolder.tvName.setText(item.getName());

		viewHolder.tvCode.setText(item.getOrgCode());

		// Unchecked rows always use ic_unchecked. Checked rows choose between the kindergarten and
		// the normal drawable on every bind.
		viewHolder.ibCheck.setBackgroundResource(item.isChecked() ? (XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_checked_kid : R.drawable.ic_checked)
				: R.drawable.ic_unchecked);

		convertView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				for (SchoolEntity s : mSchools)
				{
					s.setChecked(false);
				}

				item.setChecked(true);

				notifyDataSetChanged();
			}
		});

		// The check button gets its own listener with the same logic, because a clickable
		// ImageButton takes the click itself instead of passing it to the row.
		viewHolder.ibCheck.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				for (SchoolEntity s : mSchools)
				{
					s.setChecked(false);
				}

				item.setChecked(true);

				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{
		public TextView		tvName, tvCode;
		public ImageButton	ibCheck;
	}
}
