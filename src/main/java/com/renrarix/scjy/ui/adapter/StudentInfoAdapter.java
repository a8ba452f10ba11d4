/*
 * Lists PersonEntity students with name, school and class, plus a check mark on the chosen one. A
 * tap on a row makes it the only checked student, and that state is kept in the entities' checked
 * flags. setStudentInfo replaces the list by reference and redraws.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.PersonEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生信息适配器
 * 
 */
public class StudentInfoAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;// 布局填充器

	private List<PersonEntity> mStudents = new ArrayList<PersonEntity>();// 学生实体列表

	/**
	 * 实例化一个学生信息适配器
	 * 
	 * @param context
	 *            语言环境
	 */
	public StudentInfoAdapter(Context context) {
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置学生信息
	 * 
	 * @param students
	 *            学生实体列表
	 */
	public void setStudentInfo(List<PersonEntity> students) {
		mStudents = students;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mStudents.size();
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
			convertView = mLayoutInflater.inflate(R.layout.item_student, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvSchool = (TextView) convertView
					.findViewById(R.id.tv_school);
			holder.tvClass = (TextView) convertView.findViewById(R.id.tv_class);
			holder.ivCheck = (ImageView) convertView
					.findViewById(R.id.iv_check);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		final PersonEntity item = mStudents.get(position);
		holder.tvName.setText(item.getRealName());
		holder.tvSchool.setText(item.getSchoolName());
		holder.tvClass.setText(item.getClassName());
		// The image is cleared for unchecked rows, so a recycled row does not keep the mark from a
		// student it showed earlier.
		if (item.isChecked()) {
			holder.ivCheck.setImageResource(R.drawable.bg_activate_checked);
		} else {
			holder.ivCheck.setImageBitmap(null);
		}

		// The whole row is clickable, and the listener is set again on every bind so it refers to
		// the current student.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every flag is cleared first, so the toggle always finds the item unchecked and
				// sets it true. For example, if A is checked and A is tapped, all flags go false
				// and then A becomes true again. A tap can never leave the list with no student
				// checked.
				for (PersonEntity data : mStudents) {
					data.setChecked(false);
				}
				item.setChecked(!item.isChecked());
				notifyDataSetChanged();
			}

		});

		return convertView;
	}

	/**
	 * 视图容器
	 * 
	 */
	public static class ViewHolder {
		public TextView tvName;
		public TextView tvSchool;
		public TextView tvClass;
		public ImageView ivCheck;
	}
}
