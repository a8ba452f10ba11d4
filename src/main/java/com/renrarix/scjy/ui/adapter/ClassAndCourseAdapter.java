/*
 * Backs a picker that lists either courses or classes for assigning homework, depending on the
 * type passed with each new list. In course mode a tap puts the tapped entity and the type into
 * the activity result and closes the activity, so only one course can be picked. In class mode
 * each row shows a checkbox, and a tap flips the entity's own checked flag, so several classes can
 * be picked. The caller reads the checked flags from the list it supplied.
 */
package com.renrarix.scjy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.homework.ClassAndCourseEntity;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 布置作业：科目单选（选中即返回），班级多选
 */
public class ClassAndCourseAdapter extends BaseAdapter
{
	/**
	 * Mode values for setClassAndCourses: TYPE_COURSE returns on the first tap, and TYPE_CLASS
	 * toggles checkboxes.
	 */
	public static final int TYPE_COURSE = 0;
	public static final int TYPE_CLASS = 1;

	private BaseActivity mBaseActivity;
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts empty so getCount returns 0 before any list is set. It is then replaced by the
	 * caller's own list, not a copy.
	 */
	private List<ClassAndCourseEntity> mClassAndCourses = new ArrayList<ClassAndCourseEntity>();
	private int mType;

	public ClassAndCourseAdapter(BaseActivity baseActivity)
	{
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The list and the mode change together. The mode is read in getView and in each click
	 * handler, so one refresh applies both.
	 */
	public void setClassAndCourses(List<ClassAndCourseEntity> classAndCourses, int type)
	{
		mClassAndCourses = classAndCourses;
		mType = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mClassAndCourses.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Rows are not looked up by position from outside, so no item or ID is returned.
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
		// Inflates and caches the child views only for a new row. Recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null)
		{
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_class_and_course, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		final ClassAndCourseEntity item = mClassAndCourses.get(position);

		holder.tvName.setText(item.getName());
		// The checkbox is shown only in class mode. Its checked state is still set from the entity
		// in both modes.
		holder.cb.setVisibility(mType == TYPE_CLASS ? View.VISIBLE : View.GONE);
		holder.cb.setChecked(item.isChecked());

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The extra keys "extra_entity" and "extra_type" must match what the calling
				// activity reads in its result handling.
				if (mType == TYPE_COURSE)
				{
					Intent intent = new Intent();
					intent.putExtra("extra_entity", item);
					intent.putExtra("extra_type", mType);
					mBaseActivity.setResult(Activity.RESULT_OK, intent);
					mBaseActivity.finish();
				}
				else
				{
					// Changes the shared entity, not the view, so the checkbox keeps its state
					// when rows are recycled. Redrawing then shows the new state.
					item.setChecked(!item.isChecked());
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{
		public TextView tvName;
		public CheckBox cb;
	}
}
