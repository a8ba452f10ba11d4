/*
 * Displays the analysis for one page entity taken from the launching Intent, as either text or a
 * downloaded image, chosen by its show type. initDatas reads the entity and the saved text-size
 * setting, and initViews then sizes the text and shows only the matching view. In image mode the
 * image view and progress bar are tied to the same URL, and tapping the image opens a full-screen
 * viewer. The shared click listener handles only the back button.
 */
package com.renrarix.scjy.ui.activity.application.suishixue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ssl.PageEntity;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.FileTask;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;
import com.renrarix.scjy.util.ui.widget.DynamicProgressBar;

public class ContentAnalysisActivity extends BaseActivity {

	/** 内容分析数据 */
	private PageEntity mPageEntity;

	/** 分析文本字体的大小 */
	private int mTextSize;
	
	/** 跳转标记 */
	public static final String EXTRA_PAGELIST="extra_pagelist";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ssx_content_analysis);
		initDatas();
		initViews();
	}

	private void initDatas() {
		mPageEntity = (PageEntity) getIntent().getSerializableExtra(EXTRA_PAGELIST);
		mTextSize = ShareManager.getTextSize(mBaseActivity);
	}

	private void initViews() {
		/** 返回键 */
		View back = findViewById(R.id.btn_back);
		back.setOnClickListener(mOnClickListener);
		/** 分析文本 */
		TextView tvContent = (TextView) findViewById(R.id.tv_content);
		// Setting 0, 1 and 2 map to 20, 23 and 26 sp; any other value keeps the size from the
		// layout.
		if (mTextSize == 0) {
			tvContent.setTextSize(20f);
		} else if (mTextSize == 1) {
			tvContent.setTextSize(23f);
		} else if (mTextSize == 2) {
			tvContent.setTextSize(26f);
		}
		// Show type 1 shows the text and 2 shows the image; any other value hides both, and
		// INVISIBLE still reserves their space.
		tvContent.setVisibility(mPageEntity.getShowTypeAn() == 1 ? View.VISIBLE
				: View.INVISIBLE);
		/** 分析图片 */
		final DynamicImageView div = (DynamicImageView) findViewById(R.id.div_question);
		div.setVisibility(mPageEntity.getShowTypeAn() == 2 ? View.VISIBLE
				: View.INVISIBLE);
		addBroadcastView(div);
		addBroadcastView((DynamicProgressBar)findViewById(R.id.dpb));
		if (mPageEntity.getShowTypeAn() == 2) {
			// The URL is built from the page id as a string plus a fixed 12, and the same string
			// is reused as the progress bar tag and as the viewer extra.
			final String url = XxtUtil.getImageUrl(mBaseActivity, "" + mPageEntity.getPageId(),
					12);
			// 试题控件初始化
			div.setImageType(ImageTask.ImageType.FIXWIDTH);
			div.setScaleType(ImageView.ScaleType.MATRIX);
			div.setShowType(FileTask.ShowType.BARS);
			int size = getResources().getDimensionPixelSize(R.dimen.size26);
			// The image is fitted to the screen width minus the size26 margin, e.g. a 1080 px
			// screen with size26 at 39 px gives 1054 px.
			div.setFixWidth(NormalUtil.getScreenWidth(mBaseActivity) - size);
			div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			div.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
			// 图片识别号赋予进度条
			DynamicProgressBar dpb=(DynamicProgressBar)findViewById(R.id.dpb);
			// Giving the progress bar the image URL as its tag links it to this image's download.
			dpb.setImageTag(url);
			// 图片加载请求
			div.requestImage(url);
			div.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
					intent.putExtra("extra_urls", url);
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
					mBaseActivity.startActivity(intent);
				}
			});
		} else {
			// Reached whenever the show type is not 2, so the text is set even when type is
			// neither 1 nor 2 and the view is hidden.
			tvContent.setText(mPageEntity.getContentAn());
		}
	}
	
	private View.OnClickListener mOnClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

}
