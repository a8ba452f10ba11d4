package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.homework.NoReadEntity;

import java.util.ArrayList;
import java.util.List;

public class HWNoReadAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<NoReadEntity> mNoReads = new ArrayList<NoReadEntity>();
	
	public HWNoReadAdapter(Context context) {
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setPersons(List<NoReadEntity> noReads) {
		mNoReads = noReads;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNoReads.size();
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
		if(convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_person, null);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_class);
			holder.llSubApps = (LinearLayout)convertView.findViewById(R.id.ll_sub_persons);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		NoReadEntity noRead = mNoReads.get(position);
		holder.tvName.setText(noRead.getClassName());
		holder.llSubApps.removeAllViews();
		List<NoReadEntity> items = noRead.getRealNameList();
		for (int i = 0; i < items.size()/4 + (items.size()%4 > 0 ? 1:0); i++) {
			addSubView(items, i, holder.llSubApps);
		}
		
		return convertView;
	}
	
	private void addSubView(List<NoReadEntity> items, int i, LinearLayout llSubApps) {
		View convertView = null;
		convertView = mLayoutInflater.inflate(R.layout.item_hw_person_list, null);
		TextView tvName1 = (TextView) convertView.findViewById(R.id.tv_name1);
		TextView tvName2 = (TextView) convertView.findViewById(R.id.tv_name2);
		TextView tvName3 = (TextView) convertView.findViewById(R.id.tv_name3);
		TextView tvName4 = (TextView) convertView.findViewById(R.id.tv_name4);
		tvName1.setText(items.get(i * 4 + 0).getRealName());
		if (i * 4 + 1 < items.size())
			tvName2.setText(items.get(i * 4 + 1).getRealName());
		if (i * 4 + 2 < items.size())
			tvName3.setText(items.get(i * 4 + 2).getRealName());
		if (i * 4 + 3 < items.size())
			tvName4.setText(items.get(i * 4 + 3).getRealName());
		llSubApps.addView(convertView);
	}
	
	public static class ViewHolder {
		public TextView tvName;
		public LinearLayout llSubApps;
	}
}
