/*
 * Builds a patrol upload form: a note of at most 140 characters plus up to PHOTO_COUNT photo
 * paths, stored against the patrol id passed in the intent. mImages is the state shared by the
 * photo picker result, the delete button and the grid builder. Every change to it is followed by
 * refreshImages, which rebuilds the thumbnail grid from scratch. Submitting saves the note and a
 * comma-joined path string through PatrolInfoSet.insertPublishNew, broadcasts an update action and
 * closes the screen.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.patrol.PatrolInfoSet;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class PatrolUploadInfoActivity extends BaseActivity
{
	public static final String		EXTRA_PATROL_ID = "extra_patrol_id";

	public static final int			REQUEST_SELECT_PHOTO = 1;

	/**
	 * Defaults to 0 when the intent carries no patrol id.
	 */
	private long 					mPatrolID;
	private List<String>			mImages = new ArrayList<String>();
	private static final int 		PHOTO_COUNT = 9;

	private TextWatcher mTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count )
		{

		}

		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after )
		{

		}

		@Override
		public void afterTextChanged( Editable s )
		{
			TextView tv = (TextView) findViewById(R.id.tv_number);
			tv.setText(getString(R.string.gradezone_publish_number, "" + s.length()));

			// Text past 140 characters is cut at the cursor. For example, 10 characters pasted so
			// the length is 150 with the cursor at 145 gives selection 135, and 135..145 (the new
			// text) is deleted. If the cursor is too near the start, e.g. end 5 gives -5, the tail
			// from 140 to the end is cut instead.
			if ( s.length() > 140 )
			{
				EditText et = (EditText) findViewById(R.id.et_content);
				int end = et.getSelectionEnd();
				int selection = end - (s.length() - 140);

				if ( selection < 0 )
				{
					selection = 140;
					end = s.length();
				}

				s.delete(selection, end);

				// setText fires this watcher again, but the text is now 140 long so no second cut
				// happens. The cursor is then placed at the cut point.
				et.setText(s);
				et.setSelection(selection);
			}
		}
	};

	private View.OnClickListener mAddPicListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
			// Only the remaining slots may be picked, e.g. 4 already chosen allows 5 more.
			intent.putExtra("extra_count", PHOTO_COUNT - mImages.size());
			intent.putExtra("extra_crop", false);
			startActivityForResult(intent, REQUEST_SELECT_PHOTO);
		}
	};

	private View.OnClickListener	mOnClickListener		= new View.OnClickListener()
															{
																@Override
																public void onClick( View v )
																{
																	switch ( v.getId() )
																	{
																		case R.id.btn_back:
																		{
																			finish();
																			break;
																		}
																		case R.id.btn_submit:
																		{
																			EditText et = (EditText) findViewById(R.id.et_content);
																			String note = et.getText().toString().trim();
																			
																			String photoPaths = "";
																			
																			// Each path is followed by a comma, so two photos
																			// give "a,b," with a trailing comma, and no photos
																			// give an empty string.
																			for (String str : mImages )
																			{
																				photoPaths += (str + ",");																			
																			}
																																					
																			PatrolInfoSet.insertPublishNew(mBaseActivity, mPatrolID, System.currentTimeMillis(), note, photoPaths);
																			
																			//发送广播
																			Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, 26));
																			sendBroadcast(intent);
																			finish();
																			
																			break;
																		}
																		case R.id.iv_delete: // 删除图片
																		{
																			// The delete button's tag holds the photo path set
																			// in refreshImages.
																			String path = (String) v.getTag();
																			
																			for (String str : mImages )
																			{
																				if ( str.equals(path) )
																				{
																					mImages.remove(str);
																					refreshImages();
																					// Leaving the loop right after remove avoids a
																					// ConcurrentModificationException from continuing a
																					// for-each over a modified list. Only the first
																					// equal path is removed.
																					break;
																				}																
																			}
																			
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
		setContentView(R.layout.activity_patrol_upload_info);

		initDatas();
		initViews();
		refreshImages();
	}

	/**
	 * 初始化传递数据
	 */
	private void initDatas()
	{
		mPatrolID = getIntent().getLongExtra(EXTRA_PATROL_ID, 0);
	}

	/**
	 * 初始化界面控件
	 */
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

	/**
	 * 通过动态方式添加图片进入LinearLayout
	 */
	private void refreshImages()
	{
		int size10 = getResources().getDimensionPixelSize(R.dimen.size10);
		int size60 = getResources().getDimensionPixelSize(R.dimen.size60);

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_publish_photo);
		// Image views are unregistered from the activity before the old rows are discarded, so
		// removed views do not stay registered.
		clearDynamicImageView(ll);
		ll.removeAllViews();

		int i;

		// Rows are size/3 + 1. For example, 3 photos give 2 rows so the add button starts the
		// second row, while 9 photos give 4 rows and the last one stays empty.
		for (i = 0; i < mImages.size() / 3 + 1; i++)
		{
			LinearLayout llItem = new LinearLayout(mBaseActivity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = size10;
			llItem.setLayoutParams(lp);
			llItem.setOrientation(LinearLayout.HORIZONTAL);

			ll.addView(llItem);
		}

		// There is one cell per photo plus one for the add button, and cell i goes into row i/3.
		for (i = 0; i < mImages.size() + 1; i++)
		{
			LinearLayout llItem = (LinearLayout) ll.getChildAt(i / 3);

			// 已选图片，末尾为添加按钮
			if ( i < mImages.size() )
			{
				View v = mLayoutInflater.inflate(R.layout.item_gz_publish_photo, null);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size60, size60);
				lp.leftMargin = size10;

				llItem.addView(v, lp);

				DynamicImageView div = (DynamicImageView) v.findViewById(R.id.div);
				// Registering the view here pairs with clearDynamicImageView, which unregisters it
				// on the next rebuild.
				addBroadcastView(div);
				div.requestImage(mImages.get(i), "");
				div.setTag(i);
				div.setOnClickListener(mOnClickListener);

				View vDelete = v.findViewById(R.id.iv_delete);
				// The path is the tag, not the index, so deletion still finds the right entry
				// after earlier items shift.
				vDelete.setTag(mImages.get(i));
				vDelete.setOnClickListener(mOnClickListener);
			}
			else if ( i < PHOTO_COUNT )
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

	/**
	 * 清除含有异步图片的控件
	 * 
	 * @param vp
	 */
	private void clearDynamicImageView( ViewGroup vp )
	{
		// Walks nested groups depth-first so every DynamicImageView inside the thumbnail items
		// gets unregistered.
		for (int i = 0; i < vp.getChildCount(); i++)
		{
			View v = vp.getChildAt(i);

			if ( v instanceof DynamicImageView )
			{
				mBaseActivity.removeBroadcastView((DynamicImageView) v);
			}
			else if ( v instanceof ViewGroup )
			{
				clearDynamicImageView((ViewGroup) v);
			}
		}

		vp.removeAllViews();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// A cancelled picker changes nothing.
		if ( resultCode == RESULT_OK )
		{
			switch ( requestCode )
			{
				case REQUEST_SELECT_PHOTO: // 选择照片
				{
					// The picker returns its selected paths as one comma-separated string, and
					// each path is appended after the existing ones.
					String[] paths = data.getStringExtra("extra_path").split("\\,");

					for (int i = 0; i < paths.length; i++)
					{
						mImages.add(paths[i]);
					}

					refreshImages();
					break;
				}
				default:
					break;
			}
		}
	}
}
