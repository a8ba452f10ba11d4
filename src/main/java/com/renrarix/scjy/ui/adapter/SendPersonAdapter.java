/*
 * Shows one fixed list item that lays out the given names in rows of four and rebuilds every row
 * on each getView. setPersonNames replaces the array and refreshes the view. getCount is always 1,
 * whatever the number of names.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;

public class SendPersonAdapter extends BaseAdapter
{
	private LayoutInflater	mLayoutInflater;
	private String[]		mPersonNames;

	public SendPersonAdapter(Context context)
	{
		mPersonNames= new String[0];

		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setPersonNames(String[] personNames)
	{
		mPersonNames = personNames;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return 1;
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

			convertView = mLayoutInflater.inflate(R.layout.item_send_person, null);
			viewHolder.llSubApps = (LinearLayout) convertView.findViewById(R.id.ll_sub_persons);

			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		// Old rows are removed first so a recycled item keeps nothing from an earlier array. The
		// row count is the ceiling of length over four: 9 names give 9 / 4 = 2, plus 1 for the
		// remainder, so 3 rows; zero names give no rows.
		viewHolder.llSubApps.removeAllViews();
		// 每行显示4个名字
		for (int i = 0; i < mPersonNames.length / 4 + (mPersonNames.length % 4 > 0 ? 1 : 0); i++)
		{
			addSubView(mPersonNames, i, viewHolder.llSubApps);
		}

		return convertView;
	}

	private void addSubView(String[] personNames, int i, LinearLayout llSubApps)
	{
		// Each row view is freshly inflated on every bind; none is reused.
		View subView = mLayoutInflater.inflate(R.layout.item_send_person_list, null);
		
		TextView tvName1 = (TextView) subView.findViewById(R.id.tv_name1);
		TextView tvName2 = (TextView) subView.findViewById(R.id.tv_name2);
		TextView tvName3 = (TextView) subView.findViewById(R.id.tv_name3);
		TextView tvName4 = (TextView) subView.findViewById(R.id.tv_name4);
		

		// Row i takes names i*4 through i*4+3. The first index always exists because the row count
		// is that ceiling. The other three are set only when they fall inside the array; for
		// example, row 2 of 9 names fills only tvName1, with index 8.
		tvName1.setText(personNames[i*4]);
		
		if((i * 4 + 1) <personNames.length)
		{
			tvName2.setText(personNames[i*4 +1]);
		}
		if((i * 4 + 2) <personNames.length)
		{
			tvName3.setText(personNames[i*4 +2]);
		}
		if((i * 4 + 3) <personNames.length)
		{
			tvName4.setText(personNames[i*4 +3]);
		}
		llSubApps.addView(subView);
	}

	public static class ViewHolder
	{
		public LinearLayout llSubApps;
	}
}
