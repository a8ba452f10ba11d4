/*
 * Feeds a list view with points of interest from a reverse-geocoding result, one row per point
 * showing its title and address. The host activity supplies the list through setPois, which swaps
 * the backing list and asks the view to redraw. getCount and getView then read that list, and rows
 * are recycled through a view holder kept as the row's tag.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.Poi;

import java.util.ArrayList;
import java.util.List;

public class MapPoiAdapter extends BaseAdapter
{
	private BaseActivity mBaseActivity;
	private LayoutInflater mLayoutInflater;
	private List<Poi> mPois=new ArrayList<Poi>();
	
	public MapPoiAdapter(BaseActivity baseActivity)
	{
		mBaseActivity=baseActivity;
		mLayoutInflater=(LayoutInflater)baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The list is kept by reference, not copied, so later changes the caller makes to it show up
	 * at the next redraw.
	 */
	public void setPois(List<Poi> pois)
	{
		mPois=pois;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return mPois.size();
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
		// Only freshly inflated rows build a holder and store it as the tag; recycled rows reach
		// the getTag call below with their holder already attached.
		if(convertView==null)
		{
			final ViewHolder holder=new ViewHolder();
			
			convertView=mLayoutInflater.inflate(R.layout.item_map_poi, null);
			
			holder.tvName=(TextView)convertView.findViewById(R.id.tv_name);
			holder.tvAdd=(TextView)convertView.findViewById(R.id.tv_add);
			
			convertView.setTag(holder);
		}
		
		ViewHolder holder=(ViewHolder)convertView.getTag();
		Poi poi=mPois.get(position);
		
		holder.tvName.setText(poi.title);
		holder.tvAdd.setText(poi.address);
		return convertView;
	}
	
	public static class ViewHolder
	{
		public TextView tvName;
		public TextView tvAdd;
	}

}
