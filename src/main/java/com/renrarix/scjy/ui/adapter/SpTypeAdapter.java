/*
 * Shows SpItemTypeEntity names as single-select buttons, with the choice stored in each entity's
 * selected flag. A tap clears every flag, marks the tapped item, redraws, and then reports the
 * item to the listener given to the constructor. checkFollow clears the choice so that no type
 * looks selected. checkItem marks the first type with a matching ID.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.sp.SpItemTypeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * SP类型适配器
 * 
 */
public class SpTypeAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;// 布局填充器
    private OnClickSpTypeListener mOnClickSpTypeListener;//SP类型监听器
	
	private List<SpItemTypeEntity> mSpItemTypes = new ArrayList<SpItemTypeEntity>();// SP类型实体列表

	/**
	 * 实例化一个SP类型适配器
	 * 
	 * @param context
	 *            语言环境
	 * @param onClickSpTypeListener
	 *            单击SP类型监听器
	 */
	public SpTypeAdapter(Context context,OnClickSpTypeListener onClickSpTypeListener) {
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The listener is called with no null check, so it must be non-null if any row can be
		// tapped.
		mOnClickSpTypeListener=onClickSpTypeListener;
	}

	/**
	 * 设置SP类型实体列表
	 * 
	 * @param spItemTypes
	 *            SP类型实体列表
	 */
	public void setSpItemTypes(List<SpItemTypeEntity> spItemTypes) {
		mSpItemTypes = spItemTypes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSpItemTypes.size();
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
			convertView = mLayoutInflater.inflate(R.layout.item_sp_type, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		final SpItemTypeEntity item = mSpItemTypes.get(position);

		holder.tvName.setText(item.getName());
		// The selected state lets the btn_sp_type2 background draw the chosen look; it is set on
		// every bind because views are recycled.
		holder.tvName.setSelected(item.isSelected());
		holder.tvName.setBackgroundResource(R.drawable.btn_sp_type2);
		holder.tvName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    // Clearing first leaves exactly one selected type, so the listener sees a
			    // consistent state when it runs.
			    clearSelected();	
			    item.setSelected(true);
			    notifyDataSetChanged();
			    mOnClickSpTypeListener.onClickSpType(item);
			}

		});

		return convertView;
	}
	
	/**
	 * 清除选择
	 */
	private void clearSelected(){
		for(int i=0;i<mSpItemTypes.size();i++){
			mSpItemTypes.get(i).setSelected(false);
		}		
	}
	
	/**
	 * 选择关注
	 */
	public void checkFollow(){
		// After this no type is selected, and the list is redrawn at once.
		clearSelected();
		notifyDataSetChanged();
	}
	
	/**
	 * 选择项
	 * @param spItemType 类型
	 */
	public void checkItem(int spItemType){
		// Other selected flags are left as they are, and nothing is redrawn here. The change shows
		// on the next notifyDataSetChanged or setSpItemTypes.
		for(int i=0;i<mSpItemTypes.size();i++){
			SpItemTypeEntity item=mSpItemTypes.get(i);
			// Only the first matching ID is marked; an ID with no match changes nothing.
			if(item.getID()==spItemType){
				item.setSelected(true);
				break;
			}
		}
	}

	/**
	 * 单击SP类型监听器
	 * 
	 */
    public interface OnClickSpTypeListener{
    	/**
    	 * 单击SP类型
    	 * @param spItemType SP类型
    	 */
    	void onClickSpType(SpItemTypeEntity spItemType);
    	
    }
	
	/**
	 * 视图容器
	 * 
	 */
	public static class ViewHolder {
		public TextView tvName;
	}
}
