/*
 * Builds one pager page per QGroupEntity. An entry with a positive group id is a group page that
 * shows only its text or image. Any other entry is cast to QuestionEntity and gets a mark checkbox
 * and, unless its type is 5, an option area. Text is shown when the show type is 1; otherwise an
 * image URL is built and loaded into a DynamicImageView. Pages with an image register that view
 * and its progress bar with the hosting BaseActivity in instantiateItem, and destroyItem
 * unregisters them, so the two methods must stay paired.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ssl.QGroupEntity;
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

public class SSLQuestionAdapter extends PagerAdapter
{
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts empty so getCount returns 0 until setGroupQs runs; afterwards it holds the caller's
	 * list itself, not a copy.
	 */
	private List<QGroupEntity> mGroupQs = new ArrayList<QGroupEntity>();
	/**
	 * The same name is written into tv_name on every page.
	 */
	private String mName;
	private BaseActivity mBaseActivity;

	public SSLQuestionAdapter(BaseActivity baseActivity)
	{
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Swaps in the list and title, then notifyDataSetChanged so the pager rebuilds its pages from
	 * the new list.
	 */
	public void setGroupQs(List<QGroupEntity> groupQs, String name)
	{
		mGroupQs = groupQs;
		mName = name;

		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mGroupQs.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object arg1)
	{
		// instantiateItem returns the inflated page View as the key object, so plain identity
		// comparison matches a page to its key.
		return view == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		View v = (View) object;

		container.removeView(v);

		// Undoes the addBroadcastView calls from instantiateItem; it runs for every page,
		// including pages with an empty URL that never registered these views.
		DynamicImageView div = (DynamicImageView) v.findViewById(R.id.div_question);
		mBaseActivity.removeBroadcastView(div);

		DynamicProgressBar dpb = (DynamicProgressBar) v.findViewById(R.id.dpb);
		mBaseActivity.removeBroadcastView(dpb);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		final QGroupEntity item = mGroupQs.get(position);

		// Inflated without a parent; the page is attached by the explicit container.addView at the
		// end.
		View v = mLayoutInflater.inflate(R.layout.item_ssl_question, null);

		TextView tvQue = (TextView) v.findViewById(R.id.tv_question);
		TextView tvName = (TextView) v.findViewById(R.id.tv_name);
		CheckBox cb = (CheckBox) v.findViewById(R.id.cb_mark);
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_option);

		tvName.setText(mName);

		// Stays empty for text pages (show type 1), which makes the image branch below hide
		// div_question.
		String url = "";
		if (item.getGroupId() > 0)
		{
			if (item.getShowType() == 1)
			{
				tvQue.setText(item.getContent());
			}
			else
			{
				// Group images are keyed by group id with argument 14, question images by question
				// id with argument 16.
				url = XxtUtil.getImageUrl(mBaseActivity, item.getGroupId() + "", 14);
			}

			// INVISIBLE keeps the checkbox's space so the layout does not shift; the option area
			// is removed entirely.
			cb.setVisibility(View.INVISIBLE);
			ll.setVisibility(View.GONE);
		}
		else
		{
			final QuestionEntity q = (QuestionEntity) item;

			if (q.getShowType() == 1)
			{
				tvQue.setText(q.getContent());
			}
			else
			{
				url = XxtUtil.getImageUrl(mBaseActivity, q.getQuestionId() + "", 16);
			}

			// The listener is attached before setChecked, so restoring a stored mark of true fires
			// it once and writes the same value back into q; later taps update q directly.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					q.setMark(isChecked);
				}
			});
			cb.setChecked(q.isMark());

			if (q.getType() == 5)
			{
				ll.setVisibility(View.GONE);
			}
			else
			{
				ll.setVisibility(View.VISIBLE);

				TextView tvOrderId = (TextView) v.findViewById(R.id.tv_order_id);
				// Shows the question's order number with a dot, e.g. order 3 becomes "3.".
				tvOrderId.setText(q.getOrderID() + ".");

				QuestionsView qv = (QuestionsView) v.findViewById(R.id.qv);
				qv.setQuestionEntity(q);
			}
		}

		DynamicImageView div = (DynamicImageView) v.findViewById(R.id.div_question);

		if (!StringUtil.isEmpty(url))
		{
			// Registered here and unregistered in destroyItem.
			mBaseActivity.addBroadcastView(div);

			div.setVisibility(View.VISIBLE);

			DynamicProgressBar dpb = (DynamicProgressBar) v.findViewById(R.id.dpb);
			mBaseActivity.addBroadcastView(dpb);

			div.setShowType(FileTask.ShowType.BARS);
			div.setImageType(ImageTask.ImageType.FIXWIDTH);
			div.setScaleType(ImageView.ScaleType.MATRIX);

			int size = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size26);
			// The image is laid out at screen width minus the size26 dimension; for a 1080px
			// screen and a 78px dimension that is 1002px.
			div.setFixWidth(NormalUtil.getScreenWidth(mBaseActivity) - size);

			div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			div.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));

			// The progress bar is tagged with the same URL the image view requests.
			dpb.setImageTag(url);
			div.requestImage(url);

			// url is reassigned above, so the anonymous listener needs this final copy to capture
			// it.
			final String urls = url;
			div.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
					intent.putExtra("extra_urls", urls);
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
					mBaseActivity.startActivity(intent);
				}
			});
		}
		else
		{
			// INVISIBLE rather than GONE, so text pages keep the image view's space.
			div.setVisibility(View.INVISIBLE);
		}

		// The page must be added to the container and returned as the key for isViewFromObject to
		// match it.
		container.addView(v);
		return v;
	}
}
