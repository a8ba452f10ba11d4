/*
 * Lets the user pick one photo and a set of recipients, then stores them as a new publish record.
 * Clicking the photo area or the rl_teacher row opens SelectPicActivity or AddressBookActivity for
 * a result. onActivityResult saves the returned path or SendEntity into two fields, which
 * submitExpress later reads, so submitting works only after both pickers have returned. On success
 * it writes through PublishExpressSet, sends a broadcast built from action 21 and closes the
 * screen.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.acexpress.PublishExpressSet;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

public class AddMailActivity extends BaseActivity
{

	/**
	 * Intent extra key under which the address book result carries the chosen SendEntity.
	 */
	public static final String EXTRA_SENDS = "extra_sends";

	/**
	 * Request codes that let onActivityResult tell the photo result from the recipient result.
	 */
	public static final int REQUEST_SELECT_PHOTO = 1;
	public static final int REQUEST_SELECT_USER = 2;

	/**
	 * Null until a photo result arrives, and submitExpress refuses to submit while it is empty.
	 */
	private String mImagePath;

	/**
	 * Null until recipients are chosen; each later pick replaces it.
	 */
	private SendEntity sends;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_mail);

		initViews();
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.div_photo);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_photo);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_teacher);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_submit);
		v.setOnClickListener(mOnClickListener);
	}

	/**
	 * Swaps the placeholder button for the image view and loads mImagePath as a square thumbnail,
	 * with both sides set to the screen width.
	 */
	private void refreshImages()
	{
		Button v = null;

		v = (Button) findViewById(R.id.btn_photo);
		v.setVisibility(View.GONE);

		DynamicImageView div = (DynamicImageView) findViewById(R.id.div_photo);
		div.setVisibility(View.VISIBLE);
		addBroadcastView(div);
		div.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
		div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
		div.requestImage(mImagePath, "");
		div.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or failed picker leaves earlier selections unchanged.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_SELECT_PHOTO:
					// Keeps only the first comma-separated path, so "a.jpg,b.jpg" gives "a.jpg".
					mImagePath = data.getStringExtra("extra_path").split("\\,")[0];
					refreshImages();
					break;
				case REQUEST_SELECT_USER:
					sends = (SendEntity) data.getSerializableExtra(EXTRA_SENDS);

					TextView tv = (TextView) findViewById(R.id.tv_teacher_name);
					tv.setText(sends.getNames());
					break;
				default:
					break;
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			Intent intent = null;
			int id = view.getId();
			switch (id)
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.div_photo:
				case R.id.btn_photo:
					intent = new Intent(mBaseActivity, SelectPicActivity.class);
					// Asks the picker to return the photo uncropped.
					intent.putExtra("extra_crop", false);
					startActivityForResult(intent, REQUEST_SELECT_PHOTO);
					break;
				case R.id.rl_teacher:
					intent = new Intent(mBaseActivity, AddressBookActivity.class);
					intent.putExtra("extra_type", 2);
					startActivityForResult(intent, REQUEST_SELECT_USER);
					break;
				case R.id.btn_submit:
					submitExpress();
					break;
				default:
					break;
			}
		}
	};

	private void submitExpress()
	{
		// Recipients are checked before the image, so when neither is set only the recipient
		// message shows.
		if (sends == null || StringUtil.isEmpty(sends.getSNs()))
		{
			NormalUtil.showToast(mBaseActivity, R.string.wrong_publish_person_empty);
		}
		else if (StringUtil.isEmpty(mImagePath))
		{
			NormalUtil.showToast(mBaseActivity, R.string.wrong_publish_empty);
		}
		else
		{
			// Inserts, then broadcasts, then closes; when a check fails the screen stays open with
			// its selections.
			PublishExpressSet.insertPublishNew(mBaseActivity, sends.getSNs(), mImagePath);
			Intent intent_add = new Intent(BroadcastManager.getFullAction(mBaseActivity, 21));
			sendBroadcast(intent_add);
			finish();
		}
	}
}
