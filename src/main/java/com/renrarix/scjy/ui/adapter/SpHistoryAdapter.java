/*
 * Shows SP history messages. Each row has a time, a large image found by tag id, and a title. If
 * an entry has nested messages, the introduction, separator and read-all block are hidden, and a
 * container gets one inflated sub-row per nested message with a smaller image. Every
 * DynamicImageView is registered with the BaseActivity through addBroadcastView.
 * clearDynamicImageView unregisters the sub-row images before they are thrown away on the next
 * bind. A tap on the main block or on a sub-row opens WebActivity with that message's title and
 * link.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.sp.SpMsgEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.account.WebActivity;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * SP历史信息适配器
 * 
 */
public class SpHistoryAdapter extends BaseAdapter {
	private BaseActivity mBaseActivity;// 基础活动
	private LayoutInflater mLayoutInflater;// 布局填充器

	/**
	 * Held by reference; setSpMsgCells replaces it and redraws.
	 */
	private List<SpMsgEntity> mSpMsgCells = new ArrayList<SpMsgEntity>();// SP信息单元格列表

	/**
	 * 实例化一个SP历史信息适配器
	 * 
	 * @param baseActivity
	 *            基础活动
	 */
	public SpHistoryAdapter(BaseActivity baseActivity) {
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置SP信息单元格列表
	 * 
	 * @param spMsgCells
	 *            SP信息单元格列表
	 */
	public void setSpMsgCells(List<SpMsgEntity> spMsgCells) {
		mSpMsgCells = spMsgCells;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSpMsgCells.size();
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
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_sp_msg, null);
			holder.llMsg = (LinearLayout) convertView.findViewById(R.id.ll_msg);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.divSpMsg = (DynamicImageView) convertView
					.findViewById(R.id.div_sp_msg);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvIntroduction = (TextView) convertView
					.findViewById(R.id.tv_introduction);
			holder.vSplit = convertView.findViewById(R.id.v_split);
			holder.rlReadAll = (RelativeLayout) convertView
					.findViewById(R.id.rl_read_all);
			holder.llMsgMul = (LinearLayout) convertView
					.findViewById(R.id.ll_msg_mul);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		final SpMsgEntity item = mSpMsgCells.get(position);

		// One or more nested messages switches the row to the multi layout. For example, 3 nested
		// messages hide the introduction, separator and read-all block and show 3 sub-rows; 0
		// shows the single-message layout with no sub-rows.
		boolean mul = item.getSpMsgs().size() > 0 ? true : false;
		holder.tvTime.setText(item.getCreateDate());
		// The main image is requested with 200 as the third argument, and sub-row images use 100.
		String url = XxtUtil.getSpMsgUrl(mBaseActivity, item.getTagId(), 200);
		// The main image view lives outside llMsgMul, so clearDynamicImageView never unregisters
		// it; it is registered again on every bind.
		mBaseActivity.addBroadcastView(holder.divSpMsg);
		// The placeholder is set before the request so that a recycled row does not briefly show
		// the image of its earlier message.
		holder.divSpMsg.setImageResource(R.drawable.bg_sp_msg_img1);
		holder.divSpMsg.setDefaultSrcResId(R.drawable.bg_sp_msg_img1);
		// The thumbnail size is capped at the full screen width and height.
		holder.divSpMsg.setThumbnailWidth(NormalUtil
				.getScreenWidth(mBaseActivity));
		holder.divSpMsg.setThumbnailHeight(NormalUtil
				.getScreenHeight(mBaseActivity));
		holder.divSpMsg.requestImage(url);
		holder.tvTitle.setText(item.getTitle());
		holder.tvIntroduction.setVisibility(mul ? View.GONE : View.VISIBLE);
		holder.tvIntroduction.setText(item.getIntroduction());
		holder.vSplit.setVisibility(mul ? View.GONE : View.VISIBLE);
		holder.rlReadAll.setVisibility(mul ? View.GONE : View.VISIBLE);
		holder.llMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mBaseActivity, WebActivity.class);
				intent.putExtra("extra_title", item.getTitle());
				intent.putExtra("extra_url", item.getToLink());
				mBaseActivity.startActivity(intent);
			}
		});
		holder.llMsgMul.setVisibility(mul ? View.VISIBLE : View.GONE);
		// Old sub-rows must be removed before the loop adds new ones; otherwise a recycled row
		// would keep the sub-rows of every message it showed before. This also unregisters their
		// images.
		clearDynamicImageView(holder.llMsgMul);
		// The loop does nothing when there are no nested messages, so the container stays empty as
		// well as hidden.
		for (int i = 0; i < item.getSpMsgs().size(); i++) {
			final SpMsgEntity itemMul = item.getSpMsgs().get(i);
			View v = mLayoutInflater.inflate(R.layout.item_sp_msg_mul, null);
			// Each sub-row has its own listener that captures its own nested message, so a tap
			// opens that message rather than the parent.
			holder.llMsgMul.addView(v);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mBaseActivity, WebActivity.class);
					intent.putExtra("extra_title", itemMul.getTitle());
					intent.putExtra("extra_url", itemMul.getToLink());
					mBaseActivity.startActivity(intent);
				}
			});
			TextView tv = (TextView) v.findViewById(R.id.tv_title_mul);
			tv.setText(itemMul.getTitle());
			DynamicImageView div = (DynamicImageView) v
					.findViewById(R.id.div_sp_msg_mul);
			String urlMul = XxtUtil.getSpMsgUrl(mBaseActivity,
					itemMul.getTagId(), 100);
			mBaseActivity.addBroadcastView(div);
			div.setImageResource(R.drawable.bg_sp_msg_img2);
			div.setDefaultSrcResId(R.drawable.bg_sp_msg_img2);
			div.requestImage(urlMul);
		}

		return convertView;
	}

	/**
	 * 清除动态图片视图
	 * 
	 * @param vp
	 *            视图组
	 */
	private void clearDynamicImageView(ViewGroup vp) {
		// Goes through the whole subtree: each DynamicImageView found at any depth is
		// unregistered, and nested groups are searched recursively. Only this group's direct
		// children are then detached, and any nested views go with them. The child count is read
		// before any removal, so the loop indexes stay valid.
		int count = vp.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = vp.getChildAt(i);
			if (v instanceof DynamicImageView) {
				mBaseActivity.removeBroadcastView((DynamicImageView) v);
			} else if (v instanceof ViewGroup) {
				clearDynamicImageView((ViewGroup) v);
			}
		}
		vp.removeAllViews();
	}

	/**
	 * 视图容器
	 * 
	 */
	public static class ViewHolder {
		public LinearLayout llMsg;
		public TextView tvTime;
		public DynamicImageView divSpMsg;
		public TextView tvTitle;
		public TextView tvIntroduction;
		public View vSplit;
		public RelativeLayout rlReadAll;
		public LinearLayout llMsgMul;
	}
}
