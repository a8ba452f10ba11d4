/*
 * Lists patrol points with name, formatted code and creation time. Tapping a row opens
 * AddPatrolActivity in its viewing mode, passing the tapped entity.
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
import com.renrarix.scjy.data.entity.accesscontrol.PatrolPointEntity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.AddPatrolActivity;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡更点列表，点击查看巡更点
 */
public class PatrolPointAdapter extends BaseAdapter{

	private List<PatrolPointEntity> mPatrols = new ArrayList<PatrolPointEntity>();
	private LayoutInflater mLayoutInflater;
	private BaseActivity mContext;

	public PatrolPointAdapter(BaseActivity context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the caller's list by reference and redraws.
	 */
	public void setmPatrols(List<PatrolPointEntity> mPatrols) {
		this.mPatrols = mPatrols;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPatrols.size();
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
		// Filled only for a new row. Both paths then read the holder back from the tag.
		ViewHolder vh;
		if(convertView == null)
		{
			vh = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_patrol_point,null);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvCode = (TextView) convertView.findViewById(R.id.tv_code);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(vh);
		}
		final PatrolPointEntity item = mPatrols.get(position);
		vh = (ViewHolder) convertView.getTag();
		vh.tvName.setText(item.getPatrolName());
		// The code is formatted into the ac_patrol_point_code string resource rather than shown as
		// it is.
		vh.tvCode.setText(mContext.getString(R.string.ac_patrol_point_code, item.getPatrolCode()));
		vh.tvTime.setText(item.getPatrolCreateTime());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddPatrolActivity.class);
				intent.putExtra(AddPatrolActivity.EXTRA_ENTITY, item);
				// PATROL_TYPE_SEE makes the shared add screen open the existing point for viewing.
				intent.putExtra(AddPatrolActivity.EXTRA_PATROL_TYPE, AddPatrolActivity.PATROL_TYPE_SEE);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public static class ViewHolder
	{
		public TextView tvName;
		public TextView tvCode;
		public TextView tvTime;
	}
}
