/*
 * Screen for entering a new wrong-question record made of optional text (capped at 140 characters)
 * and one to eight photos for the course passed in the launching intent. mImages is the shared
 * state: the photo picker result appends to it, the delete buttons remove from it, and
 * refreshImages rebuilds the whole thumbnail grid from it after each change. Submitting saves the
 * text and the comma-joined paths through PublishNewWrongSet, sends a broadcast and closes the
 * screen.
 */
package com.renrarix.scjy.ui.activity.application.wrongbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.wrongbook.PublishNewWrongSet;
import com.renrarix.scjy.data.entity.wrongbook.WrongCourseEntity;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Comment 发表新错题
 */
public class WrongPublishActivity extends BaseActivity
{
	/**
	 * Intent key for the WrongCourseEntity; addWrongBook parses its id as a long, so the course
	 * must be supplied with a numeric id.
	 */
	public static final String EXTRA_COURSE = "extra_course";

	public static final int REQUEST_SELECT_PHOTO = 1;

	public static final int MSG_REFRESH_COMPRESS_IMAGE = 1;

	/**
	 * Upper bound on photos; it limits both the count requested from the picker and the slot that
	 * shows the add button.
	 */
	private static final int PHOTO_COUNT = 8;

	private WrongCourseEntity mCourse;

	/**
	 * Local paths of the chosen photos in display order; the position in this list is the tag used
	 * by the preview click.
	 */
	private List<String> mImages = new ArrayList<String>();

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			TextView tv = (TextView) findViewById(R.id.tv_number);
			String content = getString(R.string.gradezone_publish_number, s.length() + "");
			tv.setText(content);

			// Over-length input is trimmed just before the cursor. Example: 145 characters with
			// the cursor at 145 gives selection 140, so characters 140 to 145 are deleted.
			if (s.length() > 140)
			{
				EditText et = (EditText) findViewById(R.id.et_content);
				int end = et.getSelectionEnd();
				int selection = end - (s.length() - 140);
				// A negative start means the cursor sits too near the beginning to cut there; for
				// length 145 and cursor 3 the tail from 140 to 145 is cut instead.
				if (selection < 0)
				{
					selection = 140;
					end = s.length();
				}
				s.delete(selection, end);
				et.setText(s);
				et.setSelection(selection);
			}
		}
	};
	private View.OnClickListener mAddPicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			// 跳照片选择
			Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
			// Asks only for the remaining slots, e.g. 8 - 3 = 5 when three photos are held.
			intent.putExtra("extra_count", PHOTO_COUNT - mImages.size());
			intent.putExtra("extra_crop", false);
			WrongPublishActivity.this.startActivityForResult(intent, REQUEST_SELECT_PHOTO);
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_submit:
					addWrongBook();
					break;
				case R.id.div:
					// Joins every path with a trailing comma so the viewer gets the full set plus
					// the tapped index.
					String urls = "";
					int pos = (Integer) v.getTag();
					for (String item : mImages)
					{
						urls += item + ",";
					}

					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
					intent.putExtra("extra_urls", urls);
					intent.putExtra("extra_pos", pos);
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
					mBaseActivity.startActivity(intent);
					break;
				case R.id.iv_delete:
					String path = (String) v.getTag();
					for (String item : mImages)
					{
						if (item.equals(path))
						{
							// Only the first matching path is removed, and the loop stops right
							// after, because continuing to iterate after remove would throw
							// ConcurrentModificationException.
							mImages.remove(item);
							refreshImages();
							break;
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wrong_publish);

		initDatas();
		initViews();

		// Draws the empty grid, which still shows the add button.
		refreshImages();
	}

	private void initDatas()
	{
		Intent intent = getIntent();
		mCourse = (WrongCourseEntity) intent.getSerializableExtra(EXTRA_COURSE);
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.btn_submit);
		v.setOnClickListener(mOnClickListener);

		EditText et = (EditText) findViewById(R.id.et_content);
		et.addTextChangedListener(mTextWatcher);

		TextView tv = (TextView) findViewById(R.id.tv_number);
		String content = getString(R.string.gradezone_publish_number, "0");
		tv.setText(content);
	}

	private void refreshImages()
	{
		final int size10 = getResources().getDimensionPixelSize(R.dimen.size10);
		final int size60 = getResources().getDimensionPixelSize(R.dimen.size60);

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_publish_photo);

		// Unregisters each DynamicImageView added through addBroadcastView before the old
		// thumbnails are dropped.
		clearDynamicImageView(ll);

		ll.removeAllViews();

		// Four slots per row. Example: 3 photos give 1 row with the add button in slot 3; 4 photos
		// give 2 rows with the add button alone in row 1.
		for (int i = 0; i < mImages.size() / 4 + 1; i++)
		{
			LinearLayout llItem = new LinearLayout(mBaseActivity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = size10;
			llItem.setLayoutParams(lp);
			llItem.setOrientation(LinearLayout.HORIZONTAL);
			ll.addView(llItem);
		}

		// One pass more than the photo count leaves a slot for the add button, which is skipped
		// once eight photos are held.
		for (int i = 0; i < mImages.size() + 1; i++)
		{
			LinearLayout llItem = (LinearLayout) ll.getChildAt(i / 4);

			if (i < mImages.size())
			{
				View v = mLayoutInflater.inflate(R.layout.item_gz_publish_photo, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size60, size60);
				lp.leftMargin = size10;
				llItem.addView(v, lp);
				DynamicImageView div = (DynamicImageView) v.findViewById(R.id.div);
				addBroadcastView(div);
				div.requestImage(mImages.get(i), "");
				div.setTag(i);
				div.setOnClickListener(mOnClickListener);
				View vDelete = v.findViewById(R.id.iv_delete);
				vDelete.setTag(mImages.get(i));
				vDelete.setOnClickListener(mOnClickListener);
			}
			else if (i < PHOTO_COUNT)
			{
				ImageView ivAdd = new ImageView(mBaseActivity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size60, size60);
				lp.leftMargin = size10;
				ivAdd.setLayoutParams(lp);
				ivAdd.setBackgroundResource(R.drawable.btn_add_photo);
				ivAdd.setOnClickListener(mAddPicListener);
				llItem.addView(ivAdd);
			}
		}
	}

	private void clearDynamicImageView(ViewGroup vp)
	{
		// Walks nested groups recursively so thumbnails inside inflated item layouts are also
		// unregistered.
		for (int i = 0; i < vp.getChildCount(); i++)
		{
			View v = vp.getChildAt(i);
			if (v instanceof DynamicImageView)
			{
				mBaseActivity.removeBroadcastView((DynamicImageView) v);
			}
			else if (v instanceof ViewGroup)
			{
				clearDynamicImageView((ViewGroup) v);
			}
		}
		vp.removeAllViews();
	}

	/**
	 * 录入新错题本
	 */
	private void addWrongBook()
	{
		EditText et = (EditText) findViewById(R.id.et_content);
		String content = et.getText().toString().trim();

		// At least one photo is required; empty text is accepted.
		if (mImages.size() <= 0)
		{
			NormalUtil.showToast(mBaseActivity, R.string.wrong_publish_empty);
		}
		else
		{
			// Paths are stored as one string with a trailing comma, e.g. "a.jpg,b.jpg,".
			String photoPaths = "";
			for (String str : mImages)
			{
				photoPaths += str + ",";
			}

			// store the new entry
			PublishNewWrongSet.insertPublishNew(mBaseActivity, content, Long.parseLong(mCourse.getId()), photoPaths);

			// Broadcast refresh
			Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, 15));
			sendBroadcast(intent);

			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_SELECT_PHOTO:
					String path = data.getStringExtra("extra_path");
					// The picker returns comma-separated paths; split drops trailing empty
					// strings, so a trailing comma adds no blank entry.
					String[] paths = path.split("\\,");
					for (int i = 0; i < paths.length; i++)
					{
						mImages.add(paths[i]);
					}
					refreshImages();
					break;
			}
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_REFRESH_COMPRESS_IMAGE:
				refreshImages();
				// With arg1 == 1 the last view in the last row is disabled, which is the add
				// button whenever fewer than eight photos are held.
				if (msg.arg1 == 1)
				{
					LinearLayout ll = (LinearLayout) findViewById(R.id.ll_publish_photo);
					LinearLayout ll1 = (LinearLayout) ll.getChildAt(ll.getChildCount() - 1);
					View v = ll1.getChildAt(ll1.getChildCount() - 1);
					v.setEnabled(false);
				}
				break;
		}
	}
}
