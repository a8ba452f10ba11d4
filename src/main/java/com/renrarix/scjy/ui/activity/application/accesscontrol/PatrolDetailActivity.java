/*
 * Shows one patrol record, fetched from the server by an id passed in the launching Intent.
 * onCreate reads the extras, hides the real-name rows unless the patrol-point permission check
 * passes, and starts the request. The reply arrives in broadcastHttp, which on success stores the
 * entity in mPatrolInfo and calls refreshView. refreshView fills the text fields, loads the main
 * photo and builds a grid of attachment thumbnails, three per row. Tapping the photo or a
 * thumbnail opens ViewImageActivity with one URL or a comma-joined list of URLs.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.PatrolInfoEntity;
import com.renrarix.scjy.http.request.accesscontrol.GetPatrolRecordInfoRequest;
import com.renrarix.scjy.http.response.accesscontrol.GetPatrolRecordInfoResponse;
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

/**
 * 巡更详细
 */
public class PatrolDetailActivity extends BaseActivity
{
	/**
	 * Intent extra key for the patrol record id; it is read as a long.
	 */
	public static final String EXTRA_PATROL_ID = "extra_patrol_id";
	/**
	 * Intent extra key for the id of the main photo; the photo is loaded from this id, not from
	 * the fetched record.
	 */
	public static final String EXTRA_IMG_ID = "extra_img_id";
	/**
	 * Null until a successful response arrives; refreshView dereferences it, so it must only run
	 * after broadcastHttp has set this field.
	 */
	private PatrolInfoEntity mPatrolInfo;
	private long mPatrolID;
	private String mImgID;
	/**
	 * Attachment ids split from the record; the thumbnail click listeners read this field when
	 * tapped, not when they are created.
	 */
	private String[] mAttachs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_detail);
		initDatas();
		initViews();
		getPatrolDetail();
	}

	/**
	 * 初始化数据
	 */
	private void initDatas()
	{
		// A missing extra gives 0, which is still sent unchanged in the request.
		mPatrolID = getIntent().getLongExtra(EXTRA_PATROL_ID, 0);
		mImgID = getIntent().getStringExtra(EXTRA_IMG_ID);
	}

	/**
	 * 初始化视图
	 */
	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.rl_real_name_line);
		// The same permission check runs again for the second row, so both rows are either shown
		// or hidden together.
		v.setVisibility(ShareManager.havePatrolPointPower(mBaseActivity, GlobalManager.getSN(mBaseActivity)) ? View.VISIBLE : View.GONE);
		v = findViewById(R.id.rl_real_name);
		v.setVisibility(ShareManager.havePatrolPointPower(mBaseActivity, GlobalManager.getSN(mBaseActivity)) ? View.VISIBLE : View.GONE);
	}

	/**
	 * 刷新视图
	 */
	private void refreshView()
	{
		TextView tvTaskName = (TextView) findViewById(R.id.tv_job_name_detail);
		tvTaskName.setText(mPatrolInfo.getJobName());
		TextView tvPatrolName = (TextView) findViewById(R.id.tv_patrol_name_detail);
		tvPatrolName.setText(mPatrolInfo.getPatrolName());
		TextView tvRealName = (TextView) findViewById(R.id.tv_real_name_detail);
		tvRealName.setText(mPatrolInfo.getRealName());
		TextView tvPatrolTime = (TextView) findViewById(R.id.tv_patrol_time_detail);
		tvPatrolTime.setText(mPatrolInfo.getPatrolTime());
		TextView tvNote = (TextView) findViewById(R.id.tv_note_detail);
		tvNote.setText(mPatrolInfo.getNote());
		DynamicImageView div = (DynamicImageView) findViewById(R.id.div_photo);

		// Thumbnails are requested at 1.5 times the screen size, for example 1620 px wide on a
		// 1080 px screen.
		div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity) * 1.5f);
		div.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity) * 1.5f);
		div.setOnClickListener(mOnClickListener);
		div.setBackgroundResource(R.drawable.bg_album);
		div.setImageType(ImageTask.ImageType.ROUND);
		// Registers the view with the activity; clearDynamicImageView undoes this with
		// removeBroadcastView when the grid is rebuilt.
		mBaseActivity.addBroadcastView(div);
		String imageUrl = XxtUtil.getGZImageUrl(mBaseActivity, mImgID, 33, false);
		div.requestImage(imageUrl);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_images);
		// Splitting an empty string gives one empty element, so the block below still builds one
		// thumbnail, inside this hidden container.
		ll.setVisibility(StringUtil.isEmpty(mPatrolInfo.getAttachIDs()) ? View.GONE : View.VISIBLE);
		mAttachs = mPatrolInfo.getAttachIDs().split(",");
		if (mAttachs.length > 0)
		{
			// Removes the rows from any earlier refresh, so a second response does not add a
			// second grid.
			clearDynamicImageView(ll);
			int splitPix = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size7);
			int itemPix = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size80);
			// 每行三张图片
			for (int i = 0; i < (mAttachs.length - 1) / 3 + 1; i++)
			{
				LinearLayout llPic = new LinearLayout(mBaseActivity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only rows after the first get a top gap.
				lp.topMargin = i > 0 ? splitPix : 0;
				llPic.setLayoutParams(lp);
				llPic.setOrientation(LinearLayout.HORIZONTAL);
				ll.addView(llPic);
			}
			for (int i = 0; i < mAttachs.length; i++)
			{
				// The first image in each row (i % 3 == 0) gets no left margin; the others are
				// spaced by splitPix.
				DynamicImageView divPic = createDynamicImageView(itemPix, itemPix, i % 3 == 0 ? 0 : splitPix, i);
				divPic.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity) * 1.5f);
				divPic.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity) * 1.5f);
				divPic.setDefaultSrcResId(R.drawable.bg_gz_imgn);
				// i / 3 picks the row, so index 4 goes into row 1 at position 1.
				LinearLayout itemView = (LinearLayout) ll.getChildAt((i / 3));
				itemView.addView(divPic);
				requestImage(divPic, mAttachs[i]);
			}
		}
	}

	/**
	 * An id that contains "/" is passed on unchanged as a ready path with an empty second
	 * argument. Any other id is turned into a URL with getGZImageUrl first.
	 */
	private void requestImage(final DynamicImageView div, String attachId)
	{
		mBaseActivity.addBroadcastView(div);
		if (attachId.contains("/"))
		{
			div.requestImage(attachId,"");
		}
		else
		{
			String imageUrl = XxtUtil.getGZImageUrl(mBaseActivity, attachId, 33, false);
			div.requestImage(imageUrl);
		}
	}

	/**
	 * 创建动态加载图片的视图
	 * 
	 * @param width
	 *            动态视图的宽（px）
	 * @param height
	 *            动态视图的高（px）
	 * @param leftMargin
	 *            左边距离（px）
	 * @param pos
	 *            在数组中的位置
	 */
	private DynamicImageView createDynamicImageView(int width, int height, int leftMargin, final int pos)
	{
		DynamicImageView div = new DynamicImageView(mBaseActivity);
		div.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		lp.leftMargin = leftMargin;
		div.setLayoutParams(lp);
		// Each tap rebuilds the URL list from every attachment, joined with a trailing comma, for
		// example "u1,u2,". pos tells the viewer which image to open first.
		div.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String attachUrl = "";
				for (int i = 0; i < mAttachs.length; i++)
				{
					attachUrl += XxtUtil.getGZImageUrl(mBaseActivity, mAttachs[i], 33, false) + ",";
				}
				Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
				intent.putExtra("extra_pos", pos);
				intent.putExtra("extra_urls", attachUrl);
				intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
				mBaseActivity.startActivity(intent);
			}
		});
		return div;
	}

	/**
	 * 清空DynamicImageView数据
	 */
	private void clearDynamicImageView(LinearLayout ll)
	{
		// Recurses into the row layouts, so thumbnails nested one level down are also unregistered
		// before every child is removed.
		for (int i = 0; i < ll.getChildCount(); i++)
		{
			View v = ll.getChildAt(i);
			if (v instanceof DynamicImageView)
			{
				mBaseActivity.removeBroadcastView((DynamicImageView) v);
			}
			else if (v instanceof LinearLayout)
			{
				clearDynamicImageView((LinearLayout) v);
			}
		}
		ll.removeAllViews();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
				// The main photo opens the viewer with a single URL and no start position.
				case R.id.div_photo:
					String imageUrl = XxtUtil.getGZImageUrl(mBaseActivity, mImgID, 33, false);
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
					intent.putExtra("extra_urls", imageUrl);
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
					mBaseActivity.startActivity(intent);
					break;
			}
		}
	};

	// 获取巡更详情
	private void getPatrolDetail()
	{
		// The loading view is dismissed in broadcastHttp once the response is handled.
		showLoadingView();
		GetPatrolRecordInfoRequest request = new GetPatrolRecordInfoRequest(PatrolInfoEntity.class, GlobalManager.getToken(mBaseActivity), mPatrolID);
		GetPatrolRecordInfoResponse response = new GetPatrolRecordInfoResponse();
		// The request runs asynchronously; its result comes back through broadcastHttp and is
		// matched there by response type.
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetPatrolRecordInfoResponse)
		{
			// A transport failure shows the task error message. A server reply with a non-zero
			// code shows the server's reason and keeps the previous view.
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PatrolInfoEntity entity = (PatrolInfoEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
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
			// Runs for success, server error and task error alike, so the loading view is always
			// closed.
			dismissLoadingView();
		}
	}
}
