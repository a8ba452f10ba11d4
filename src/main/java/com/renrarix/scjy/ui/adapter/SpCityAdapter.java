/*
 * Shows a list of AreaEntity rows in one of two modes that are fixed when the adapter is built. In
 * mode 1 each row shows an arrow, and a tap opens SPCityActivity for that area's code. In mode 2
 * each row shows a check image, and a tap flips the area's checked flag and redraws the list. Data
 * comes in through setAreas. Checked state lives only in the entities, so getView rebuilds every
 * row from them on each bind.
 */
package com.renrarix.scjy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.sp.AreaEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.sp.SPCityActivity;

import java.util.ArrayList;
import java.util.List;

public class SpCityAdapter extends BaseAdapter {
	private Activity mActivity;// 活动
	private LayoutInflater mLayoutInflater;// 布局填充器
	private List<AreaEntity> mAreas = new ArrayList<AreaEntity>();// 地区实体列表
	/**
	 * Any value other than 1 or 2 hides both the arrow and the check image, and row taps then do
	 * nothing.
	 */
	private int mType;// 类型

	/**
	 * 实例化一个地区适配器
	 * 
	 * @param activity
	 *            活动
	 * @param type
	 *            类型（1：点击进入下级地区，2：勾选地区）
	 */
	public SpCityAdapter(Activity activity, int type) {
		mActivity = activity;
		mType = type;
		mLayoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置地区实体列表
	 * 
	 * @param areas
	 *            地区实体列表
	 */
	public void setAreas(List<AreaEntity> areas) {
		// Only the reference is stored, so the checked toggles in mode 2 change the caller's own
		// entity objects.
		mAreas = areas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAreas.size();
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
		// A new row is inflated only when there is no recycled view, and its child views are
		// cached in a ViewHolder kept as the tag.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_sp_city, null);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivCheck = (ImageView) convertView
					.findViewById(R.id.ib_check);
			holder.ivArrow = (ImageView) convertView
					.findViewById(R.id.iv_arrow);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		final AreaEntity area = mAreas.get(position);
		holder.tvName.setText(area.getName());
		holder.ivArrow.setVisibility(mType == 1 ? View.VISIBLE : View.INVISIBLE);
		holder.ivCheck.setVisibility(mType == 2 ? View.VISIBLE
				: View.INVISIBLE);
		// The check image is set on every bind, because a recycled row would otherwise keep the
		// image of the area it showed before; the checked image also depends on
		// XxtUtil.isKindergarten.
		if (area.isChecked()) {
			holder.ivCheck
					.setBackgroundResource(XxtUtil.isKindergarten(mActivity) ? R.drawable.ic_checked_kid
							: R.drawable.ic_checked);
		} else {
			holder.ivCheck.setBackgroundResource(R.drawable.ic_unchecked);
		}

		// The listener is replaced on every bind so that it captures the area now at this
		// position, not the one the recycled view first held.
		holder.rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mType == 1) {
					Intent intent = new Intent(mActivity, SPCityActivity.class);
					intent.putExtra("extra_type", 2);
					intent.putExtra("extra_area_code",
							area.getAreaCode());
					// The result comes back to mActivity's onActivityResult with request code 1.
					mActivity.startActivityForResult(intent, 1);
				} else if (mType == 2) {
					area.setChecked(!area.isChecked());
					notifyDataSetChanged();
				}

			}
		});

		return convertView;
	}

	/**
	 * 视图容器
	 * 
	 */
	public static class ViewHolder {
		public RelativeLayout rl;
		public TextView tvName;
		public ImageView ivCheck;
		public ImageView ivArrow;
	}

}
