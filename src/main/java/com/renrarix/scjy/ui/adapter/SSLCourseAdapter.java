/*
 * Lists the course names for the practice app's wrong-answer or favorites screen. A tap opens
 * ErrFavActivity with the adapter's fixed type and the tapped course's ID, so the same adapter
 * serves both lists and only the type differs.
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
import com.renrarix.scjy.data.entity.ssl.CourseEntity;
import com.renrarix.scjy.ui.activity.application.suishenlian.ErrFavActivity;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 随身练错题/收藏的科目列表
 */
public class SSLCourseAdapter extends BaseAdapter
{
	private BaseActivity mBaseActivity;
	private LayoutInflater mLayoutInflater;
	private List<CourseEntity> mCourses = new ArrayList<CourseEntity>();
	/** ErrFavActivity.TYPE_COLLECTS 收藏 / TYPE_ERRS 错题 **/
	private int mType;

	/**
	 * The type is fixed here and passed unchanged with every tap.
	 */
	public SSLCourseAdapter(BaseActivity baseActivity, int type)
	{
		mBaseActivity = baseActivity;
		mType = type;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the caller's list by reference and redraws.
	 */
	public void setCourses(List<CourseEntity> courses)
	{
		mCourses = courses;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mCourses.size();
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
		if (convertView == null)
		{
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_ssl_course, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		final CourseEntity item = mCourses.get(position);

		holder.tvName.setText(item.getCourseName());
		// The listener is set again on every bind, so a recycled row opens its current course.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mBaseActivity, ErrFavActivity.class);
				intent.putExtra(ErrFavActivity.EXTRA_TYPE, mType);
				// Only the course ID is sent. The opened screen must fetch that course's questions
				// itself.
				intent.putExtra(ErrFavActivity.EXTRA_COURSE_ID, item.getCourseID());
				mBaseActivity.startActivity(intent);
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{
		public TextView tvName;
	}
}
