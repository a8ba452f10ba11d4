/*
 * Supplies card-swipe records to a list view, inflating item_brush_card only for new rows and
 * filling each row with the swipe time, device name and formatted card number. setCards replaces
 * the whole list by reference and refreshes it, and getView reads rows straight from that list by
 * position.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.BrushCardEntity;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷卡记录
 */
public class BrushCardAdapter extends BaseAdapter
{
	private BaseActivity mBaseActivity;
	private LayoutInflater mLayoutInflater;
	private List<BrushCardEntity> mCards = new ArrayList<BrushCardEntity>();

	public BrushCardAdapter(BaseActivity baseActivity)
	{
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCards(List<BrushCardEntity> cards)
	{
		// The caller's list is kept as is, not copied, so changes made to it later show only after
		// the next notifyDataSetChanged.
		mCards = cards;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mCards.size();
	}

	@Override
	public Object getItem(int position)
	{
		// getItem and getItemId are not used for binding; getView reads mCards directly.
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
		// Views are inflated only for new rows. Recycled rows reuse the holder stored in their
		// tag.
		if (convertView == null)
		{
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_brush_card, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvCard = (TextView) convertView.findViewById(R.id.tv_card);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		BrushCardEntity item = mCards.get(position);

		holder.tvTime.setText(item.getBrushTime());
		holder.tvName.setText(item.getDevName());
		// The card number is inserted into a string resource format.
		holder.tvCard.setText(mBaseActivity.getString(R.string.brushcard_card_number, item.getCardNumber()));

		return convertView;
	}

	public static class ViewHolder
	{
		public TextView tvTime;
		public TextView tvName;
		public TextView tvCard;
	}
}
