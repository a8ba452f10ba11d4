/*
 * Shows the details of one patrol task, looked up by the patrol ID passed in the launching Intent.
 * onCreate reads the ID and image ID from the Intent, sets up the back button and the real-name
 * rows, then starts an HTTP request. The result comes back through broadcastHttp, which stores the
 * entity in mPatrolInfo and fills the views with refreshView. The photo is loaded from the image
 * ID in the Intent, not from the response, and tapping it opens a full-screen viewer for the same
 * URL.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.PatrolTaskEntity;
import com.renrarix.scjy.http.request.accesscontrol.GetPatrolTaskInfoRequest;
import com.renrarix.scjy.http.response.accesscontrol.GetPatrolTaskInfoResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

public class PatrolTodayDetailActivity extends BaseActivity
{
	/**
	 * Intent extra keys that callers must set; onCreate reads both before sending the request.
	 */
	public static final String EXTRA_PATROL_ID      = "extra_patrol_id";
	public static final String EXTRA_IMG_ID         = "extra_img_id";

	private String             mPatrolID;
	private String             mImgID;
	private PatrolTaskEntity   mPatrolInfo;

	private View.OnClickListener mOnClickListener   = new View.OnClickListener()
													{

														@Override
														public void onClick(View v)
														{
															switch ( v.getId() )
															{
																case R.id.btn_back:
																{
																	finish();
																	break;
																}
																case R.id.div_photo:
																{

																	// Builds the URL again with the same arguments used
																	// in refreshView, so the viewer shows the same image
																	// as the thumbnail.
																	String imageUrl = XxtUtil.getGZImageUrl(mBaseActivity, mImgID, 33, false);

																	Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
																	intent.putExtra("extra_urls", imageUrl);
																	intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
																	mBaseActivity.startActivity(intent);
																	break;
																}
																default:
																	break;
															}
														}
													};

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		// 加载界面资源文件
		setContentView(R.layout.activity_patrol_today_detail);

		// Must run before getTodayPatrolDetail, because the request is built from mPatrolID.
		initDatas();
		initViews();
		getTodayPatrolDetail();
	}

	/**
	 * 初始化传递数据
	 */
	private void initDatas()
	{
		mPatrolID = getIntent().getStringExtra(EXTRA_PATROL_ID);
		mImgID = getIntent().getStringExtra(EXTRA_IMG_ID);
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_real_name_line);
		// Both real-name rows show only when the stored setting grants patrol-point power for the
		// current SN.
		v.setVisibility(ShareManager.havePatrolPointPower(mBaseActivity, GlobalManager.getSN(mBaseActivity)) ? View.VISIBLE : View.GONE);

		v = findViewById(R.id.rl_real_name);
		v.setVisibility(ShareManager.havePatrolPointPower(mBaseActivity, GlobalManager.getSN(mBaseActivity)) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Needs mPatrolInfo to be non-null; it is called only after a successful response with code 0.
	 */
	private void refreshView()
	{
		TextView tvTaskName = (TextView) findViewById(R.id.tv_job_name_detail);
		tvTaskName.setText(mPatrolInfo.getTaskName());

		TextView tvPatrolName = (TextView) findViewById(R.id.tv_patrol_name_detail);
		tvPatrolName.setText(mPatrolInfo.getPatrolName());

		TextView tvRealName = (TextView) findViewById(R.id.tv_real_name_detail);
		tvRealName.setText(mPatrolInfo.getRealName());

		TextView tvPatrolTime = (TextView) findViewById(R.id.tv_patrol_time_detail);
		tvPatrolTime.setText(mPatrolInfo.getTaskBeginTime() + " - " + mPatrolInfo.getTaskEndTime());

		TextView tvTime = (TextView) findViewById(R.id.tv_period_detail);
		// Keeps only the text before the first space of each bound, so a value like "A B" shows as
		// "A".
		tvTime.setText(mPatrolInfo.getBeginTime().split(" ")[0] + " 至 " + mPatrolInfo.getEndTime().split(" ")[0]);

		String time = "";

		// 任务类型：3 每天，1 每周，2 每月
		if ( mPatrolInfo.getTaskType() == 3 )
		{
			time = getString(R.string.ac_patrol_time_day);
		}
		else if ( mPatrolInfo.getTaskType() == 1 )
		{
			// The week field holds comma-separated indexes into the week-name array, so "1,3"
			// gives strs[1] + "," + strs[3]. Any entry that is not a number or is out of range
			// throws.
			String[] week = mPatrolInfo.getWeek().split(",");
			String[] strs = getResources().getStringArray(R.array.ac_patrol_time_week);

			for (int i = 0; i < week.length; i++)
			{
				time = time + strs[Integer.parseInt(week[i])] + ",";
			}

			if ( !StringUtil.isEmpty(time) )
			{
				// Drops the trailing comma that the loop adds after the last entry.
				time = time.substring(0, time.length() - 1);
			}
		}
		else if ( mPatrolInfo.getTaskType() == 2 )
		{
			String[] date = mPatrolInfo.getTaskDate().split(",");

			for (int i = 0; i < date.length; i++)
			{
				// Each date fills the date format string, and the results are joined with commas.
				time = time + getString(R.string.ac_patrol_time_date, date[i]) + ",";
			}

			if ( !StringUtil.isEmpty(time) )
			{
				time = time.substring(0, time.length() - 1);
			}
		}

		TextView tvTimeDetail = (TextView) findViewById(R.id.tv_period_time_detail);
		tvTimeDetail.setText(time);

		DynamicImageView div = (DynamicImageView) findViewById(R.id.div_photo);
		// Width and height both use the screen width, so the thumbnail is a square as wide as the
		// screen.
		div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
		div.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
		div.setOnClickListener(mOnClickListener);
		div.setBackgroundResource(R.drawable.bg_album);
		div.setImageType(ImageTask.ImageType.ROUND);
		// Registers the image view with the base activity before the image request is started.
		mBaseActivity.addBroadcastView(div);

		String imageUrl = XxtUtil.getGZImageUrl(mBaseActivity, mImgID, 33, false);
		div.requestImage(imageUrl);
	}

	private void getTodayPatrolDetail()
	{
		showLoadingView();
		// The token and patrol ID identify the task, and PatrolTaskEntity is the type the response
		// is parsed into.
		GetPatrolTaskInfoRequest request = new GetPatrolTaskInfoRequest(PatrolTaskEntity.class, GlobalManager.getToken(mBaseActivity), mPatrolID);
		GetPatrolTaskInfoResponse response = new GetPatrolTaskInfoResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp( HttpResponse response )
	{
		// Only this response type is handled, and its loading view is dismissed on every outcome:
		// success, server error code or transport error.
		if ( response instanceof GetPatrolTaskInfoResponse )
		{
			if ( response.getTaskError() == AsyncTask.TaskError.NONE )
			{
				PatrolTaskEntity entity = (PatrolTaskEntity) response.getBaseEntity();

				// Code 0 means success; any other code shows the server's error reason and leaves
				// the views unchanged.
				if ( entity.getCode() == 0 )
				{
					mPatrolInfo = entity;
					refreshView();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
	}
}
