/*
 * Lists the locally stored courses for either the collections or the errors view, chosen by the
 * intent's ErrFavActivity.EXTRA_TYPE. The type sets the title and is handed to SSLCourseAdapter,
 * and the list is read once in onCreate after the adapter exists.
 */
package com.renrarix.scjy.ui.activity.application.suishenlian;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.ssl.CourseSet;
import com.renrarix.scjy.data.entity.ssl.CourseEntity;
import com.renrarix.scjy.ui.adapter.SSLCourseAdapter;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.List;

public class CourseActivity extends BaseActivity
{
	private int mType;
	private SSLCourseAdapter mCourseAdapter;
	
	public CourseActivity()
	{
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ssl_course);
		
		initDatas();
		initViews();
		
		refreshCourses();
	}
	
	private void initDatas()
	{
		// Missing extra means the collections view.
		mType = getIntent().getIntExtra(ErrFavActivity.EXTRA_TYPE, ErrFavActivity.TYPE_COLLECTS);
	}
	
	private void initViews()
	{
		View view = null;
		
		view = findViewById(R.id.btn_back);
		view.setOnClickListener(mOnClickListener);
		
		TextView tv = (TextView) findViewById(R.id.tv_title);
		if(mType == ErrFavActivity.TYPE_COLLECTS)
		{
			tv.setText(R.string.suishenlian_collections);
		}
		else
		{
			tv.setText(R.string.suishenlian_errors);
		}
		
		ListView listView = (ListView)findViewById(R.id.lv);
		
		mCourseAdapter = new SSLCourseAdapter(mBaseActivity, mType);
		
		listView.setAdapter(mCourseAdapter);
	}
	
	private void refreshCourses()
	{
		// Read synchronously from CourseSet with argument 0; this must run after initViews because
		// mCourseAdapter is created there.
		List<CourseEntity> courses = CourseSet.getCourseEntitys(mBaseActivity, 0);
		
		mCourseAdapter.setCourses(courses);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
			}
		}
	};
}
