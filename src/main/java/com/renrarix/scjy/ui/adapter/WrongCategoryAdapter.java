/*
 * Binds a list of wrong-answer courses to list rows, each showing the course name and one of five
 * background icons chosen by row position. Tapping a row starts WrongBookActivity with the course
 * under the extra "extra_entity". Long-pressing opens an options dialog: the first option goes
 * straight to the OptionTypeListener with value 0, and any other option opens a delete
 * confirmation that forwards the positive button's value. The listener must be set before a
 * long-press option is picked.
 */
package com.renrarix.scjy.ui.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.wrongbook.WrongCourseEntity;
import com.renrarix.scjy.ui.activity.application.wrongbook.WrongBookActivity;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WrongCategoryAdapter extends BaseAdapter{
	/** 数据 */
	private List<WrongCourseEntity> mCourses = new ArrayList<WrongCourseEntity>();

	private BaseActivity mContext;
	private LayoutInflater mLayoutInflater;
	private OptionTypeListener mOptionTypeListener;

	public WrongCategoryAdapter(BaseActivity context) {
		this.mContext = context;
		// One inflater is kept and reused for every new row view.
		mLayoutInflater = (LayoutInflater) context.getSystemService(BaseActivity.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置长按选项回调
	 * @param optionTypeListener
	 */
	public void setOptionTypeListener(OptionTypeListener optionTypeListener) {
		this.mOptionTypeListener = optionTypeListener;
	}

	public void setCourses(List<WrongCourseEntity> courses) {
		// The list is kept as given, not copied, and getCount reads it directly, so a null list
		// breaks getCount.
		mCourses = courses;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCourses.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is exposed, so callers must look rows up in their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder = null;
	        if(convertView==null){
	            holder = new ViewHolder();
	            // Inflating with a null parent means the row root's XML layout params are not
	            // applied.
	            convertView = mLayoutInflater.inflate(R.layout.item_wrong_category,null);
	            holder.ivLogo = (ImageView)convertView.findViewById(R.id.iv_logo);
	            holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);

	            convertView.setTag(holder);
	        }
	        // Recycled rows reuse their holder, and both listeners are replaced on every bind so
	        // they capture this row's entity.
	        holder = (ViewHolder)convertView.getTag();
	        final WrongCourseEntity entity = mCourses.get(position);
	        holder.tvName.setText(entity.getName());
	        // 设置单元格点击事件，界面跳转
	        convertView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // 查看知识点
	                Intent intent = new Intent(mContext,WrongBookActivity.class);
	                intent.putExtra("extra_entity",entity);
	                mContext.startActivity(intent);
	            }
	        });
	        final int index = position;
	        convertView.setOnLongClickListener(new View.OnLongClickListener() {
	            @Override
	            public boolean onLongClick(View v) {
	                showItemDialog(entity);
	                return true;
	            }
	        });
	        // Positions cycle the icons: position 0 gives 1, 3 gives 4, and 4 gives 0, which
	        // getCourseIcon maps to icon 5.
	        holder.ivLogo.setBackgroundResource(getCourseIcon((index+1)%5));
	        return convertView;
	}

	public static class ViewHolder {
		public ImageView ivLogo;
		public TextView tvName;
	}

	/**
	 * 长按dialog
	 * 
	 * @param entity
	 */
	private void showItemDialog(final WrongCourseEntity entity) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Here which is the tapped index in the wrong_option_type array, so only the first
				// entry skips confirmation.
				if (which == 0) {
					mOptionTypeListener.OptionType(entity, which);
				} else {
					showDelDialog(entity);
				}

			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		String[] strs = mContext.getResources().getStringArray(R.array.wrong_option_type);
		builder.setItems(strs, listener);
		builder.create().show();
	}

	/**
	 * 删除确认dialog
	 * 
	 * @param entity
	 */
	private void showDelDialog(final WrongCourseEntity entity) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button has this listener, so which is the positive-button
				// constant rather than a list index; Cancel just dismisses.
				mOptionTypeListener.OptionType(entity, which);

			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.wrong_course_del_prompt);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();

	}

	/**
	 * Values 1 to 4 pick their own icon, and any other value, including 0, falls through to icon
	 * 5.
	 */
	private int getCourseIcon(int index) {
		return (index == 1) ? R.drawable.bg_wrong_course_1
				: (index == 2) ? R.drawable.bg_wrong_course_2
						: (index == 3) ? R.drawable.bg_wrong_course_3
								: (index == 4) ? R.drawable.bg_wrong_course_4
										: R.drawable.bg_wrong_course_5;
	}

	public interface OptionTypeListener {

		public void OptionType(WrongCourseEntity entity, int which);
	}

}
