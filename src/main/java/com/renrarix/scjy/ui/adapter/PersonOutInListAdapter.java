/*
 * Shows a list of person entry and exit records as rows with a name, a time, a state label and a
 * circular avatar, and opens a detail screen when a row is tapped. The caller hands over the whole
 * list and a type flag through setPersonOutIns, which refreshes the list; getView then binds the
 * record at each position. Each record's out-in type picks the label, the avatar URL source and
 * placeholder, and the detail activity: 1 opens GuardReserveDetailActivity, 2 opens
 * ACVisitorDetailActivity and 3 opens ACStudentDetail.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.PersonOutInEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ACStudentDetail;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ACVisitorDetailActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.GuardReserveDetailActivity;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class PersonOutInListAdapter extends BaseAdapter{

	/**
	 * Starts empty so getCount returns 0 before any data is set; setPersonOutIns then replaces it
	 * with the caller's list object itself.
	 */
	private List<PersonOutInEntity> mPersonOutIns = new ArrayList<PersonOutInEntity>();
	private LayoutInflater mLayoutInflater;
	private BaseActivity mContext;
	/**
	 * Only used for type 3 rows: 1 shows the student-in label, any other value shows the
	 * student-out label.
	 */
	private int mType;
	
	public PersonOutInListAdapter(BaseActivity context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setPersonOutIns(List<PersonOutInEntity> personOutIns,int type)
	{
		mPersonOutIns = personOutIns;
		mType = type;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mPersonOutIns.size();
	}

	/**
	 * Rows are read straight from mPersonOutIns in getView, so getItem returns null and getItemId
	 * returns 0 for every position.
	 */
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
		ViewHolder vh;
		// A new row is inflated only when the list has no recycled view, and its holder is stored
		// as the tag so later binds skip the view lookups.
		if(convertView == null)
		{
			vh = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_ac_info_list,null);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvDate = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			vh.divAvatar = (DynamicImageView) convertView.findViewById(R.id.div_avatar);
			convertView.setTag(vh);
		}
		// Declared final because the click listener below captures it.
		final PersonOutInEntity item = mPersonOutIns.get(position);
		vh = (ViewHolder) convertView.getTag();
		vh.tvName.setText(item.getPersonName());
		vh.tvDate.setText(item.getPersonOutInCreateDate());
		// Types other than 1, 2 or 3 set no label, so a recycled row keeps the text from its
		// earlier record.
		if(item.getPersonOutInType() == 1)
			vh.tvState.setText(R.string.ac_order_teacher);
		else if(item.getPersonOutInType() == 2)
			vh.tvState.setText(R.string.ac_temporary);
		else if(item.getPersonOutInType() == 3)
			vh.tvState.setText(mType == 1 ? R.string.ac_guard_student_in : R.string.ac_guard_student_out);
		String imageUrl;
		int defRes;
		// Type 2 rows take their avatar URL from getGZImageUrl and a placeholder chosen by
		// isKindergarten; every other type uses getAvatarUrl and a default resource chosen from
		// the person's SN.
		if(item.getPersonOutInType() == 2)
		{
			imageUrl = XxtUtil.getGZImageUrl(mContext, item.getPersonSN(), 33, true);
			defRes = XxtUtil.isKindergarten(mContext) ? R.drawable.bg_person_avatar_circle_kid : R.drawable.bg_person_avatar_circle;
		}
		else
		{
			imageUrl = XxtUtil.getAvatarUrl(mContext, item.getPersonSN(), true);
			defRes = XxtUtil.getDefaultAvatarResid(mContext, item.getPersonSN());
		}
		// The placeholder is set before the request so it shows until the image arrives.
		vh.divAvatar.setBackgroundResource(defRes);
		mContext.addBroadcastView(vh.divAvatar);
		vh.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
		vh.divAvatar.requestImage(imageUrl);
		// A new listener is set on each bind, so a recycled row opens the record it now shows, not
		// the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(item.getPersonOutInType() == 2) //临时人员
				{
					Intent intent = new Intent(mContext, ACVisitorDetailActivity.class);
					intent.putExtra("extra_entity", item.getPID());
					mContext.startActivity(intent);
				}
				else if(item.getPersonOutInType() == 3) //学生进出
				{
					Intent intent = new Intent(mContext, ACStudentDetail.class);
					intent.putExtra("extra_pid", item.getPID());
					// Student rows always pass 2 as the person type, along with the record's
					// out-in state.
					intent.putExtra("extra_person_type", 2);
					intent.putExtra("extra_student_type", item.getPersonOutInState());
					mContext.startActivity(intent);
				}
				else if(item.getPersonOutInType() == 1)
				{
					Intent intent = new Intent(mContext, GuardReserveDetailActivity.class);
					intent.putExtra("extra_entity", item.getPID());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	public static class ViewHolder
	{
		public DynamicImageView divAvatar;
		public TextView tvName;
		public TextView tvDate;
		public TextView tvState;
	}
}
