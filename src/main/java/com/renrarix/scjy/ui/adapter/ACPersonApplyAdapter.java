/*
 * Lists ApplyInfoEntity applications, showing each one's creation date and a state text and icon.
 * Most states put the handling teacher's name into the text. Tapping a row opens
 * ReserveDetailsActivity with that entity under "extra_entity".
 */
package com.renrarix.scjy.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ReserveDetailsActivity;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ACPersonApplyAdapter extends BaseAdapter {

	/**
	 * Empty until setApplyInfos is called, so no rows appear before then.
	 */
	private List<ApplyInfoEntity>	mApplyInfos	= new ArrayList<ApplyInfoEntity>();
	private BaseActivity			mContext;
	private LayoutInflater			mLayoutInflater;

	public ACPersonApplyAdapter(BaseActivity context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Stores the caller's list and redraws every visible row.
	 */
	public void setApplyInfos(List<ApplyInfoEntity> applyInfos) {
		mApplyInfos = applyInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mApplyInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given; its holder is kept in the view
		// tag.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_ac_reserve_teacher, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			holder.ivState = (ImageView) convertView.findViewById(R.id.iv_state);
			convertView.setTag(holder);
		}
		final ApplyInfoEntity item = mApplyInfos.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvDate.setText(item.getCreateDate());
		// Apply state 0 is shown as pending, 1, 3 and 4 all as agreed, 2 as refused and -1 as
		// cancelled. For example, state 3 gives the agree text with the teacher name and the
		// success icon. Any other value leaves the text and icon unset.
		if (item.getApplyState() == 0) {
			// getString fills the teacher name into the format argument of the string resource.
			holder.tvState.setText(mContext.getString(R.string.ac_apply_untreated, item.getTeacherName()));
			holder.ivState.setBackgroundResource(R.drawable.ic_ac_list_wait);
		} else if (item.getApplyState() == 1 || item.getApplyState() == 3
				|| item.getApplyState() == 4) {
			holder.tvState.setText(mContext.getString(R.string.ac_apply_agree, item.getTeacherName()));
			holder.ivState.setBackgroundResource(R.drawable.ic_ac_list_success);
		} else if (item.getApplyState() == 2) {
			holder.tvState.setText(mContext.getString(R.string.ac_apply_refuse, item.getTeacherName()));
			holder.ivState.setBackgroundResource(R.drawable.ic_ac_list_fail);
		} else if (item.getApplyState() == -1) {
			// A cancelled application names no teacher, so a plain string resource is used.
			holder.tvState.setText(R.string.ac_apply_cancel);
			holder.ivState.setBackgroundResource(R.drawable.ic_ac_list_cancel);
		}
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReserveDetailsActivity.class);
				intent.putExtra("extra_entity", item);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public TextView		tvDate;
		public TextView		tvState;
		public ImageView	ivState;
	}

}
