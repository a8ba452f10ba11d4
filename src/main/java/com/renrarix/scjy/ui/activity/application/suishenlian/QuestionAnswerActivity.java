/*
 * Lets the user pick one answer for a single question passed in the intent, showing its answer
 * text and, for show type 2, an image sized to the screen width. XxtUtil turns the checked radio
 * position into an answer string stored on the entity, and turns an existing answer log back into
 * a position to preselect. Leaving by either back path returns the entity with RESULT_OK under the
 * same extra key.
 */
package com.renrarix.scjy.ui.activity.application.suishenlian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ssl.QuestionEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.FileTask;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;
import com.renrarix.scjy.util.ui.widget.DynamicProgressBar;

public class QuestionAnswerActivity extends BaseActivity
{


	/**
	 * The same key carries the question in and the edited question back out.
	 */
	public static final String EXTRA_QUESTION = "extra_question";
	private QuestionEntity mQuestionEntity;//试题数据

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ssl_question_answer);

		mQuestionEntity = (QuestionEntity) getIntent().getSerializableExtra(EXTRA_QUESTION);

		initViews();
	}


	private void initViews()
	{
		View view = findViewById(R.id.btn_back);
		view.setOnClickListener(mOnClickListener);

		RadioGroup rg =  findViewById(R.id.rg);
		// Preselection happens before the listener is attached, so restoring a saved answer does
		// not rewrite it; the returned index must be a valid child of the radio group.
		if (!StringUtil.isEmpty(mQuestionEntity.getAnswerLog()))
		{//已经选过， 设置初始值
			int index = XxtUtil.getAnswerIndex(mBaseActivity, mQuestionEntity.getAnswerLog());
			RadioButton rb = (RadioButton) rg.getChildAt(index);
			rb.setChecked(true);
		}
		rg.setOnCheckedChangeListener(mOnCheckedChangeListener);

		TextView tv = findViewById(R.id.tv_content);
		tv.setText(mQuestionEntity.getContentAn());
		DynamicImageView div = findViewById(R.id.div_question);
		// Show type 2 means an image is loaded; any other type leaves the image view invisible.
		div.setVisibility(mQuestionEntity.getShowTypeAn() == 2 ? View.VISIBLE : View.INVISIBLE);


		if (mQuestionEntity.getShowTypeAn() == 2)
		{//设置图片地址
			addBroadcastView(div);

			DynamicProgressBar dpb =  findViewById(R.id.dpb);
			addBroadcastView(dpb);
			String imageUrl = XxtUtil.getImageUrl(mBaseActivity, mQuestionEntity.getQuestionId() + "", 18);

			div.setImageType(ImageTask.ImageType.FIXWIDTH);
			div.setScaleType(ImageView.ScaleType.MATRIX);
			div.setShowType(FileTask.ShowType.BARS);
			// The fixed width is the screen width minus the size26 dimension, so a 1080 px screen
			// with a 52 px dimension gives 1028 px; thumbnails are capped at full screen size.
			int padding = getResources().getDimensionPixelSize(R.dimen.size26);
			div.setFixWidth(NormalUtil.getScreenWidth(mBaseActivity) - padding);
			div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			div.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));

			dpb.setImageTag(imageUrl);
			div.requestImage(imageUrl);
		}
	}


	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// The answer depends on the button's position, not its id: if the third child is
			// checked, i is 2 and getAnswerString receives 2.
			for (int i = 0; i < group.getChildCount(); i++)
			{
				if (group.getChildAt(i).getId() == checkedId)
				{//查找到了被选中的
					String answer = XxtUtil.getAnswerString(mBaseActivity, i);
					// Only the entity changes here; nothing reaches the caller until back runs.
					mQuestionEntity.setAnswerLog(answer);
				}
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					back();
					break;
				default:
					break;

			}
		}
	};


	public void back()
	{
		// Always returns RESULT_OK, even when nothing was picked, so the caller copies back
		// whatever answer log the entity holds.
		Intent intent = new Intent();
		intent.putExtra(EXTRA_QUESTION, mQuestionEntity);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		back();
	}

}
