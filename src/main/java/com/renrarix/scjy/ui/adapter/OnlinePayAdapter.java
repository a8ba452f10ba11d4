/*
 * Shows online payment bills as list rows with a title, a cost or status label, and an end date,
 * in one of two modes set together with the data by setOnlinePays. The mode decides how the cost
 * label reads and is coloured, and what a row tap does. Each tap opens the details screen with the
 * bill and the mode as extras. Rows are recycled through a view holder kept as the row's tag.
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
import com.renrarix.scjy.data.entity.onlinepay.OnlinePayEntity;
import com.renrarix.scjy.ui.activity.application.onlinepay.OnlinePayDetailsActivity;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class OnlinePayAdapter extends BaseAdapter
{
	private BaseActivity mContext;
	private LayoutInflater mLayoutInflater;
	private List<OnlinePayEntity> mOnlinePays=new ArrayList<OnlinePayEntity>();
	/**
	 * getView and the click handler treat any value other than 0 as history.
	 */
	private int mType=0;//0 待缴费 1历史账单

	public OnlinePayAdapter(BaseActivity context)
	{
		mContext=context;
		mLayoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The list and the mode are replaced together before the redraw, so every row is bound under
	 * the same mode; the list is kept by reference.
	 */
	public void setOnlinePays(List<OnlinePayEntity> onlinePays,int type)
	{
		mOnlinePays=onlinePays;
		mType=type;
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mOnlinePays.size();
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
		if(convertView==null)
		{
			final ViewHolder holder=new ViewHolder();
			
			convertView=mLayoutInflater.inflate(R.layout.item_onlinepay,null);
			holder.tvContent=(TextView)convertView.findViewById(R.id.tv_content);
			holder.tvCost=(TextView)convertView.findViewById(R.id.tv_cost);
			holder.tvTime=(TextView)convertView.findViewById(R.id.tv_time);
			
			convertView.setTag(holder);
		}
		
		// Declared final so the click listener below can capture the bill for this position.
		final OnlinePayEntity item=mOnlinePays.get(position);
		ViewHolder holder=(ViewHolder)convertView.getTag();
		
		holder.tvContent.setText(item.getTitle());
		
		if(mType==0)//待缴费
		{
			holder.tvCost.setText(mContext.getString(R.string.online_pay_cost,item.getPayAmount()));
			holder.tvCost.setTextColor(mContext.getResources().getColor(R.color.red));
		}
		else
		{
			// In history mode, every state other than 3 is shown as paid.
			if(item.getPayState()==3)//退费
			{	
				holder.tvCost.setText(R.string.online_pay_refund);
				holder.tvCost.setTextColor(mContext.getResources().getColor(R.color.red));
			}
			else//已缴费
			{		
				holder.tvCost.setText(R.string.online_pay_paid);//已缴费
				holder.tvCost.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
		}
		
		holder.tvTime.setText(mContext.getString(R.string.online_pay_end_time,item.getPayEndDate()));
		
		// A new listener is set on every bind, so a recycled row opens the bill it currently
		// shows, not one it showed before.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(mContext,OnlinePayDetailsActivity.class);
				intent.putExtra("extra_entity",item);
				// mType is read when the tap happens, not when the row was bound, so a later
				// setOnlinePays call changes what an older row sends.
				intent.putExtra("extra_type",mType);
				
				if(mType==0)
				{
					// Only pending bills are opened for a result, with request code 1, so the host
					// activity can react when the details screen returns.
					mContext.startActivityForResult(intent,1);
				}
				else
				{
					mContext.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	
	public static class ViewHolder
	{
		public TextView tvContent;
		public TextView tvCost;
		public TextView tvTime;
	}
}
