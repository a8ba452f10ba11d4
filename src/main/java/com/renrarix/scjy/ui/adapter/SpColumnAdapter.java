/*
 * Lists SpColumnEntity names and passes a tap on a name to the optional OnClickSpSubColumnListener
 * together with that entity. Each row except the last shows a separator line below it. The list is
 * replaced through setSpColumns, which redraws. The listener can be set at any time, because it is
 * read only when a click happens.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.sp.SpColumnEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * SP子栏目适配器
 * 
 */
public class SpColumnAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;// 布局填充器

	private List<SpColumnEntity> mSpColumns = new ArrayList<SpColumnEntity>();// SP子栏目列表

	/**
	 * 实例化一个SP子栏目适配器
	 * 
	 * @param context
	 *            语言环境
	 */
	public SpColumnAdapter(Context context) {
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * This may be null; taps are then ignored until a listener is set.
	 */
	private OnClickSpSubColumnListener mOnClickSpSubColumnListener;

	public void setOnClickSpSubColumnListener(
			OnClickSpSubColumnListener onClickSpSubColumnListener) {
		this.mOnClickSpSubColumnListener = onClickSpSubColumnListener;
	}

	/**
	 * 设置SP子栏目列表
	 * 
	 * @param spColumns
	 *            SP子栏目列表
	 */
	public void setSpColumns(List<SpColumnEntity> spColumns) {
		mSpColumns = spColumns;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSpColumns.size();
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
			convertView = mLayoutInflater.inflate(
					R.layout.item_sp_column_list, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.vSplit = convertView.findViewById(R.id.v_split);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		final SpColumnEntity item = mSpColumns.get(position);

		holder.tvName.setText(item.getName());
		// Only the name text is clickable, not the whole row; the listener is set again on every
		// bind so it refers to the current item.
		holder.tvName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnClickSpSubColumnListener != null) {
					mOnClickSpSubColumnListener.onClickSpSubColumn(item);
				}
			}

		});

		// The last row has no separator. For example, with 3 columns, position 2 hides it while
		// positions 0 and 1 show it. This is worked out on every bind, because a recycled view may
		// have been the last row before.
		holder.vSplit
				.setVisibility(position == mSpColumns.size() - 1 ? View.INVISIBLE
						: View.VISIBLE);

		return convertView;
	}

	/**
	 * 单击SP子栏目监听器
	 * 
	 */
	public interface OnClickSpSubColumnListener {
		/**
		 * 单击SP子栏目
		 * 
		 * @param spColumn
		 *            SP子栏目
		 */
		void onClickSpSubColumn(SpColumnEntity spColumn);

	}

	/**
	 * 视图容器
	 * 
	 */
	public static class ViewHolder {
		public TextView tvName;
		public View vSplit;
	}
}
