/*
 * Builds one pager page per question for reviewing a paper. A page holds a title, an optional
 * group stem, the question text or image, the option list, the user's recorded answer, and the
 * correct answer or analysis. setQuestions supplies the questions plus a mode and a name. Mode 1
 * and mode 0 pick fixed titles from string resources, any other value uses the name, and only mode
 * 1 shows the user's answer row. instantiateItem inflates and fills a page, passes the views it
 * loads images into to the activity's addBroadcastView, and adds the page to the container.
 * destroyItem detaches the page and unregisters its three image views and progress bar.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ssl.QGroupEntity;
import com.renrarix.scjy.data.entity.ssl.QOptionEntity;
import com.renrarix.scjy.data.entity.ssl.QuestionEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.widget.QuestionsView;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.FileTask;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;
import com.renrarix.scjy.util.ui.widget.DynamicProgressBar;

import java.util.ArrayList;
import java.util.List;

public class SSLCheckPaperAdapter extends PagerAdapter
{

	private BaseActivity mBaseActivity;
	private LayoutInflater mLayoutInflater;
	private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();
	/**
	 * Selects the page title and whether the user-answer views show; values other than 0 and 1
	 * fall back to mName for the title.
	 */
	private int mType;
	private String mName;

	/**
	 * @param baseActivity
	 */
	public SSLCheckPaperAdapter(BaseActivity baseActivity)
	{
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 名称：设置数据
	 *
	 */
	public void setQuestions(List<QuestionEntity> questions, String name, int type)
	{
		// The list is stored by reference and must be non-null, since getCount reads its size.
		mQuestions = questions;
		mName = name;
		mType = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mQuestions.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		View v = (View) object;
		container.removeView(v);

		// Unregisters the views that instantiateItem may have registered. The progress bar is
		// looked up by the one R.id.dpb id shared by all three images.
		DynamicImageView divGroup = (DynamicImageView) v.findViewById(R.id.div_group_question);
		mBaseActivity.removeBroadcastView(divGroup);
		DynamicImageView divQue = (DynamicImageView) v.findViewById(R.id.div_question);
		mBaseActivity.removeBroadcastView(divQue);
		DynamicImageView divAnswer = (DynamicImageView) v.findViewById(R.id.div_sub_answer);
		mBaseActivity.removeBroadcastView(divAnswer);
		
		DynamicProgressBar dpb = (DynamicProgressBar) v.findViewById(R.id.dpb);
		mBaseActivity.removeBroadcastView(dpb);
	}
	
	private boolean optionIsEmpty(QuestionEntity item)
	{
		// Returns true when no option has non-empty text, which also covers a question with no
		// options at all. The first non-empty option ends the scan.
		boolean mIsEmpty = true;
		for (QOptionEntity option : item.getOptions())
		{
			if (!StringUtil.isEmpty(option.getOption()))
			{
				// 有非空选项，则不为空题
				mIsEmpty = false;
				break;
			}
		}
		return mIsEmpty;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// A fresh page is inflated for every position; pages are not recycled.
		final QuestionEntity item = mQuestions.get(position);

		View v = mLayoutInflater.inflate(R.layout.item_ssl_check_paper, null);

		TextView tv = (TextView) v.findViewById(R.id.tv_name);
		if (mType == 1)
		{
			tv.setText(R.string.suishenlian_errors);
		}
		else if (mType == 0)
		{
			tv.setText(R.string.suishenlian_collections);
		}
		else
		{
			tv.setText(mName);
		}

		RelativeLayout rlGroupQuestion = (RelativeLayout) v.findViewById(R.id.rl_group_question);

		RelativeLayout rlSubAnswer = (RelativeLayout) v.findViewById(R.id.rl_sub_answer);
		
		LinearLayout llUAnswer = (LinearLayout) v.findViewById(R.id.ll_uanswer);
		// The user-answer row appears only in mode 1. tvOrderId is hidden in that mode instead, so
		// the order number shows once.
		llUAnswer.setVisibility(mType == 1 ? View.VISIBLE : View.GONE);

		// 题组图片地址
		String urlGroupQuestion = "";
		// 题目图片地址
		String urlQuestion = "";
		TextView tvQuestion = (TextView) v.findViewById(R.id.tv_question);
		QuestionsView qv = (QuestionsView) v.findViewById(R.id.qv);
		// The option list is hidden when every option is blank or the question type is 5. It is
		// display-only because checking is switched off.
		qv.setVisibility(optionIsEmpty(item) || item.getType() == 5 ? View.GONE : View.VISIBLE);

		qv.setCanCheck(false);

		qv.setQuestionEntity(item);

		QGroupEntity group = null;
		// A positive group id means the question belongs to a group; otherwise the whole group
		// block is removed. Show type 1 puts the group text into the TextView. Any other value
		// builds a kind-14 image URL from the group id instead.
		if (item.getGroupId() > 0) // 判断是否属于题组
		{
			group = item.getGroup();
			TextView tvGroupQuestion = (TextView) v.findViewById(R.id.tv_group_question);
			if (group.getShowType() == 1) // 判断是否显示文字
			{
				tvGroupQuestion.setText(group.getContent());
			}
			else
			{
				urlGroupQuestion = XxtUtil.getImageUrl(mBaseActivity, group.getGroupId() + "", 14);
			}
		}
		else
		{
			rlGroupQuestion.setVisibility(View.GONE);
		}

		// The same rule applies to the question itself: show type 1 fills tvQuestion, and any
		// other value yields a kind-16 image URL from the question id. An URL left as an empty
		// string below therefore means text was used.
		if (item.getShowType() == 1) // 判断文字图片类型
		{
			tvQuestion.setText(item.getContent());
		}
		else
		{
			urlQuestion = XxtUtil.getImageUrl(mBaseActivity, item.getQuestionId() + "", 16);
		}

		DynamicImageView divGroup = (DynamicImageView) v.findViewById(R.id.div_group_question);
		
		// The group image view is used only when a URL was built. INVISIBLE rather than GONE keeps
		// its space in the layout.
		if (!StringUtil.isEmpty(urlGroupQuestion))
		{
			mBaseActivity.addBroadcastView(divGroup);
			divGroup.setVisibility(View.VISIBLE);
			DynamicProgressBar dpb = (DynamicProgressBar) v.findViewById(R.id.dpb);
			
			mBaseActivity.addBroadcastView(divGroup);
			
			divGroup.setShowType(FileTask.ShowType.BARS);
			divGroup.setImageType(ImageTask.ImageType.FIXWIDTH);
			divGroup.setScaleType(ImageView.ScaleType.MATRIX);
			// The fixed width is the screen width minus the size26 dimension; for example, a 1080
			// px screen and a 40 px size26 give 1040 px. The thumbnail is bounded by the full
			// screen size.
			int size = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size26);
			divGroup.setFixWidth(NormalUtil.getScreenWidth(mBaseActivity) - size);
			divGroup.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			divGroup.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));

			// All three images share the single R.id.dpb bar, and each branch retags it with its
			// own URL. When several images are requested, the tag set last wins: the answer over
			// the question over the group.
			dpb.setImageTag(urlGroupQuestion);
			divGroup.requestImage(urlGroupQuestion);
			divGroup.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);

					// The viewer URL is rebuilt at click time from the same group id and kind 14
					// used for urlGroupQuestion.
					intent.putExtra("extra_urls", XxtUtil.getImageUrl(mBaseActivity, item.getGroup().getGroupId() + "", 14));
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);

					mBaseActivity.startActivity(intent);
				}
			});
		}
		else
		{
			divGroup.setVisibility(View.INVISIBLE);
		}

		DynamicImageView divQue = (DynamicImageView) v.findViewById(R.id.div_question);
		if (!StringUtil.isEmpty(urlQuestion))
		{
			mBaseActivity.addBroadcastView(divQue);
			
			divQue.setVisibility(View.VISIBLE);
			DynamicProgressBar dpb = (DynamicProgressBar) v.findViewById(R.id.dpb);
			
			mBaseActivity.addBroadcastView(dpb);
			
			divQue.setShowType(FileTask.ShowType.BARS);
			divQue.setImageType(ImageTask.ImageType.FIXWIDTH);
			divQue.setScaleType(ImageView.ScaleType.MATRIX);
			int size = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size26);
			divQue.setFixWidth(NormalUtil.getScreenWidth(mBaseActivity) - size);
			divQue.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			divQue.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));

			dpb.setImageTag(urlQuestion);
			divQue.requestImage(urlQuestion);
			divQue.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);

					intent.putExtra("extra_urls", XxtUtil.getImageUrl(mBaseActivity, item.getQuestionId() + "", 16));
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);

					mBaseActivity.startActivity(intent);
				}
			});
		}
		else
		{
			divQue.setVisibility(View.INVISIBLE);
		}

		TextView tvUOrderId = (TextView) v.findViewById(R.id.tv_uorder_id);
		// The order number gets a trailing dot, e.g. order 7 is shown as "7.".
		tvUOrderId.setText(item.getOrderID() + ".");

		TextView tvUAnswer = (TextView) v.findViewById(R.id.tv_uanswer);
		String UAnswer;
		// An empty answer log shows the suishenlian_null_answer string. Otherwise
		// XxtUtil.getAnswerString formats the log for this question's type.
		if (!StringUtil.isEmpty(item.getAnswerLog()))
		{
			UAnswer = XxtUtil.getAnswerString(mBaseActivity, item.getType(), item.getAnswerLog());
		}
		else
		{
			UAnswer = mBaseActivity.getString(R.string.suishenlian_null_answer);
		}
		tvUAnswer.setText(UAnswer);

		String answerurl = "";

		TextView tvOrderId = (TextView) v.findViewById(R.id.tv_order_id);
		tvOrderId.setVisibility(mType == 1 ? View.INVISIBLE : View.VISIBLE);
		tvOrderId.setText(item.getOrderID() + ".");

		TextView tvAnswerPrompt = (TextView) v.findViewById(R.id.tv_answer_prompt);
		
		TextView tvAnswer = (TextView) v.findViewById(R.id.tv_answer);
		
		TextView tvSubAnswer = (TextView) v.findViewById(R.id.tv_sub_answer);
		
		// Types other than 5 remove the sub-answer block and show the formatted correct answer.
		// Type 5 labels the prompt with suishenlian_analysis and hides tvAnswer. There, show type
		// 1 puts the analysis text into tvSubAnswer, and any other value requests a kind-18 image
		// built from the question id.
		if (item.getType() != 5)
		{
			rlSubAnswer.setVisibility(View.GONE);
			String answer = XxtUtil.getAnswerString(mBaseActivity, item.getType(), item.getAnswer());
			tvAnswer.setText(answer);
		}
		else
		{
			tvAnswer.setVisibility(View.INVISIBLE);
			if (item.getShowTypeAn() == 1)
			{
				tvAnswerPrompt.setText(R.string.suishenlian_analysis);
				String answer = item.getContentAn();
				tvSubAnswer.setText(answer);
			}
			else
			{
				tvAnswerPrompt.setText(R.string.suishenlian_analysis);
				tvAnswer.setVisibility(View.GONE);
				answerurl = XxtUtil.getImageUrl(mBaseActivity, item.getQuestionId() + "", 18);
			}
		}

		DynamicImageView divAnswer = (DynamicImageView) v.findViewById(R.id.div_sub_answer);
		
		// The answer image gets no click listener, unlike the group and question images.
		if (!StringUtil.isEmpty(answerurl))
		{
			mBaseActivity.addBroadcastView(divAnswer);
			divAnswer.setVisibility(View.VISIBLE);
			DynamicProgressBar dpb = (DynamicProgressBar) v.findViewById(R.id.dpb);
			
			mBaseActivity.addBroadcastView(dpb);
			
			divAnswer.setShowType(FileTask.ShowType.BARS);
			divAnswer.setImageType(ImageTask.ImageType.FIXWIDTH);
			divAnswer.setScaleType(ImageView.ScaleType.MATRIX);
			int size = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size26);
			divAnswer.setFixWidth(NormalUtil.getScreenWidth(mBaseActivity) - size);
			divAnswer.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			divAnswer.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
			dpb.setImageTag(answerurl);
			divAnswer.requestImage(answerurl);
		}
		else
		{
			divAnswer.setVisibility(View.INVISIBLE);
		}

		// The page is attached to the container before being returned, as PagerAdapter expects
		// from instantiateItem.
		container.addView(v);

		return v;
	}
}
