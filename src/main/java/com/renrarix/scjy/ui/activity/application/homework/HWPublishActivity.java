/*
 * Drives the screen for composing a homework post: up to 140 characters of text, up to nine
 * photos, one course and one or more classes. onCreate builds the views, draws the photo grid and
 * starts an HTTP request whose reply, in broadcastHttp, fills the class and course lists and
 * clears the loading flag. The picker screens report back through onActivityResult, which sets the
 * labels and the id fields that requestPublish reads. Publishing stores the record through
 * PublishNewHWSet, sends a broadcast and closes the screen.
 */
package com.renrarix.scjy.ui.activity.application.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.homework.PublishNewHWSet;
import com.renrarix.scjy.data.entity.homework.ClassAndCourseEntity;
import com.renrarix.scjy.data.entity.homework.ClassAndCourseListEntity;
import com.renrarix.scjy.http.request.homework.GetClassAndCourseRequest;
import com.renrarix.scjy.http.response.homework.GetClassAndCourseResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask.TaskError;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 作业发布
 */
public class HWPublishActivity extends BaseActivity {
	public final static String EXTRA_ENTITY = "extra_entity";
	/**
	 * Both keys are used for the picker round trip; the type value 0 means course and any other
	 * value means class.
	 */
	public final static String EXTRA_TYPE = "extra_type";

	/**
	 * handleMessage rebuilds the grid for this code, and arg1 equal to 1 also disables the last
	 * cell.
	 */
	public final static int MSG_REFRESH_COMPRESS_IMAGE = 1;// 压缩完成

	/**
	 * Caps the photo count: it hides the add button once reached and sets how many more the picker
	 * may return.
	 */
	private final static int PHOTO_COUNT = 9;

	public final static int REQUEST_SELECT_PHOTO = 1;// 选择图片
	public final static int REQUEST_HW_OPTION = 2;// 选择选择列表

	/**
	 * Local paths of the chosen photos in display order; a photo's index is the tag its preview
	 * uses.
	 */
	private List<String> mImages = new ArrayList<String>();
	private ClassAndCourseListEntity mClassList = new ClassAndCourseListEntity();
	private ClassAndCourseListEntity mCourseList = new ClassAndCourseListEntity();
	/**
	 * Comma-separated ids of the checked classes, set only when the class picker returns; null
	 * before that.
	 */
	private String mClassIds;
	/**
	 * A single course id kept as text, which requestPublish turns into an int.
	 */
	private String mCourseIds;

	/**
	 * True while the class and course request is pending; it shows the progress bars and blocks
	 * opening either picker.
	 */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hw_publish);

		initViews();
		// 设置图片
		refreshImages();

		// Called after initViews because refreshViews looks up the progress bars in the inflated
		// layout.
		getClassAndCourse();
	}

	private void getClassAndCourse() {
		// 设置加载
		mLoading = true;
		// The flag is set before refreshing so both progress bars appear at once.
		refreshViews();
		GetClassAndCourseRequest request = new GetClassAndCourseRequest(ClassAndCourseEntity.class,
				GlobalManager.getToken(mBaseActivity));
		GetClassAndCourseResponse response = new GetClassAndCourseResponse();
		// The reply arrives later through broadcastHttp.
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.btn_publish);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.rl_course);
		// The tags are read back in the click listener as the picker type: 0 for course, 1 for
		// class.
		v.setTag(0);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.rl_class);
		v.setTag(1);
		v.setOnClickListener(mOnClickListener);

		EditText et = (EditText) findViewById(R.id.et_content);
		et.addTextChangedListener(mTextWatcher);

		TextView tv = (TextView) findViewById(R.id.tv_number);
		// The counter starts at zero until the text watcher updates it.
		String content = getString(R.string.gradezone_publish_number, "0");
		tv.setText(content);
	}

	/**
	 * 刷新View
	 */
	private void refreshViews() {
		View v = findViewById(R.id.pb_course);
		v.setVisibility(mLoading ? View.VISIBLE : View.GONE);
		v = findViewById(R.id.pb_class);
		v.setVisibility(mLoading ? View.VISIBLE : View.GONE);
	}

	/**
	 * Rebuilds the photo grid in rows of four, with an add button in the slot after the last photo
	 * while fewer than nine are chosen. With 5 photos, 5/4+1 gives 2 rows and the loop runs i from
	 * 0 to 5: photos fill slots 0 to 4 and the add button lands at i=5 in row 1. With 9 photos, 3
	 * rows are made and i=9 fails the PHOTO_COUNT check, so no add button is drawn.
	 */
	private void refreshImages() {
		int size10 = getResources().getDimensionPixelSize(R.dimen.size10);
		int size60 = getResources().getDimensionPixelSize(R.dimen.size60);

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_publish_photo);
		// The old image views are unregistered from broadcasts before they are dropped, so
		// discarded views stop being tracked.
		clearDynamicImageView(ll);
		ll.removeAllViews();

		for (int i = 0; i < mImages.size() / 4 + 1; i++) {
			LinearLayout llItem = new LinearLayout(mBaseActivity);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = size10;
			llItem.setLayoutParams(lp);
			llItem.setOrientation(LinearLayout.HORIZONTAL);
			ll.addView(llItem);
		}
		for (int i = 0; i < mImages.size() + 1; i++) {
			LinearLayout llItem = (LinearLayout) ll.getChildAt(i / 4);
			if (i < mImages.size()) {
				View v = mLayoutInflater.inflate(R.layout.item_gz_publish_photo, null);
				LayoutParams lp = new LayoutParams(size60, size60);
				lp.leftMargin = size10;
				llItem.addView(v, lp);

				DynamicImageView div = (DynamicImageView) v.findViewById(R.id.div);
				addBroadcastView(div);
				div.requestImage(mImages.get(i), "");

				// The preview takes the index, while the delete button takes the path, because
				// deletion matches by value.
				div.setTag(i);
				div.setOnClickListener(mOnClickListener);

				View vDelete = v.findViewById(R.id.iv_delete);
				vDelete.setTag(mImages.get(i));
				vDelete.setOnClickListener(mOnClickListener);
			} else if (i < PHOTO_COUNT) {
				ImageView ivAdd = new ImageView(mBaseActivity);
				LayoutParams lp = new LayoutParams(size60, size60);
				lp.leftMargin = size10;
				ivAdd.setLayoutParams(lp);
				ivAdd.setBackgroundResource(R.drawable.btn_add_photo);
				ivAdd.setOnClickListener(mAddPicListener);

				llItem.addView(ivAdd);
			}
		}
	}

	/**
	 * Walks nested groups depth first, unregisters every DynamicImageView it finds, then empties
	 * each group.
	 */
	private void clearDynamicImageView(ViewGroup vp) {
		for (int i = 0; i < vp.getChildCount(); i++) {
			View v = vp.getChildAt(i);
			if (v instanceof DynamicImageView) {
				mBaseActivity.removeBroadcastView((DynamicImageView) v);
			} else if (v instanceof ViewGroup) {
				clearDynamicImageView((ViewGroup) v);
			}
		}

		vp.removeAllViews();
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			TextView tv = (TextView) findViewById(R.id.tv_number);
			tv.setText(getString(R.string.gradezone_publish_number, "" + s.length()));
			// Trims text past 140 characters, cutting just before the cursor. For example, pasting
			// 10 characters with the cursor ending at 150 gives a selection of 150-10=140, so
			// 140..150 is deleted. If the cursor is too near the start for that, as with end 3 and
			// overflow 10, the tail from 140 to the end is cut instead.
			if (s.length() > 140) {
				EditText et = (EditText) findViewById(R.id.et_content);
				int end = et.getSelectionEnd();
				int selection = end - (s.length() - 140);
				if (selection < 0) {
					selection = 140;
					end = s.length();
				}
				s.delete(selection, end);
				// Setting the text runs this watcher again, but the text now has at most 140
				// characters, so only the counter updates.
				et.setText(s);
				et.setSelection(selection);
			}
		}
	};

	private OnClickListener mAddPicListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 跳转添加图片
			Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
			// The picker is told how many slots are left, for example 9-5=4.
			intent.putExtra("extra_count", PHOTO_COUNT - mImages.size());
			intent.putExtra("extra_crop", false);
			startActivityForResult(intent, REQUEST_SELECT_PHOTO);
		}
	};

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_publish:
				// 跳转发布作业
				requestPublish();
				break;
			case R.id.rl_course:
			case R.id.rl_class:
				// Taps are ignored until the lists have loaded.
				if (!mLoading) {
					int type = (Integer) v.getTag();

					Intent intent = new Intent(mBaseActivity, HWOptionActivity.class);
					intent.putExtra(EXTRA_TYPE, type);
					if (type == 0) {
						intent.putExtra(EXTRA_ENTITY, mCourseList);
					} else {
						intent.putExtra(EXTRA_ENTITY, mClassList);
					}
					startActivityForResult(intent, REQUEST_HW_OPTION);
				}
				break;
			case R.id.div:
				// 查看图片
				String urls = "";
				int pos = (Integer) v.getTag();
				for (String item : mImages) {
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
				// Only the first matching path is removed. The break is required because going on
				// with the for-each after removing from the list would throw
				// ConcurrentModificationException.
				for (String item : mImages) {
					if (item.equals(path)) {
						mImages.remove(item);
						refreshImages();
						break;
					}
				}
				break;
			}
		}
	};

	private void requestPublish() {
		EditText et = (EditText) findViewById(R.id.et_content);
		String content = et.getText().toString().trim();
		// A post needs text or at least one photo.
		if (StringUtil.isEmpty(content) && mImages.size() <= 0) {
			NormalUtil.showToast(mBaseActivity, R.string.hw_publish_empty);
		} else {
			TextView tvCourse = (TextView) findViewById(R.id.tv_course);
			TextView tvClass = (TextView) findViewById(R.id.tv_class);
			String Course = tvCourse.getText().toString().trim();
			String Class  = tvClass.getText().toString().trim();

			// The check reads the visible labels, which onActivityResult fills from the picker
			// results.
			if(StringUtil.isEmpty(Course)){
			    NormalUtil.showToast(mBaseActivity, R.string.hw_publish_course_empty);
			}else if(StringUtil.isEmpty(Class)){
			    NormalUtil.showToast(mBaseActivity, R.string.hw_publish_class_empty);
			}else{
                String photoPaths = "";
                for(String str : mImages)
                {
                    // Paths are stored comma-joined with a trailing comma.
                    photoPaths += str+",";

                }
                String classid = mClassIds;
                // mCourseIds comes from the course picker result. The class ids are passed on as
                // the comma-separated string.
                int   courseid = Integer.parseInt(mCourseIds);
                PublishNewHWSet.insertPublishNew(mBaseActivity, content, classid, courseid, photoPaths);
                Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, 13));
                sendBroadcast(intent);
                finish();	
			}

		}
	}

	@Override
	protected void broadcastHttp(HttpResponse response) {
		// Only the class and course reply is handled here. Loading ends on success, on a server
		// error code and on a transport error alike.
		if (response instanceof GetClassAndCourseResponse) {
			if (response.getTaskError() == TaskError.NONE) {
				ClassAndCourseEntity entity = (ClassAndCourseEntity) response.getBaseEntity();
				if (entity.getCode() == 0) {
					try {
						// On a parse failure the trace is printed and the lists keep whatever they
						// held.
						mClassList.parseEntity(entity.getClassInfos());
						mCourseList.parseEntity(entity.getCourseInfos());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}

			// Clearing the flag makes the picker rows respond and hides the progress bars.
			mLoading = false;
			refreshViews();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECT_PHOTO:
				// The picker returns comma-separated paths, which are appended after the existing
				// ones.
				String[] paths = data.getStringExtra("extra_path").split("\\,");
				for (int i = 0; i < paths.length; i++) {
					mImages.add(paths[i]);
				}

				refreshImages();
				break;
			case REQUEST_HW_OPTION:
				String Names  = "";
				String Ids    = "";
				ClassAndCourseEntity classAndCourseEntity;
				int    type   = data.getIntExtra(EXTRA_TYPE, 0);
				TextView tvCourse = (TextView) findViewById(R.id.tv_course);
				TextView tvClass  = (TextView) findViewById(R.id.tv_class );
				
				// The course picker returns a single entity, while the class picker returns the
				// whole list. That list replaces mClassList, so its checked states carry over to
				// the next launch.
				if (type == 0) {
					classAndCourseEntity = (ClassAndCourseEntity) data.getSerializableExtra(EXTRA_ENTITY);
					tvCourse.setText(classAndCourseEntity.getName());
					mCourseIds = "" + classAndCourseEntity.getID();
				} else {
					mClassList = (ClassAndCourseListEntity) data.getSerializableExtra(EXTRA_ENTITY);
				    for(ClassAndCourseEntity item : mClassList.getClassAndCourse())
				    {
				    	if(item.isChecked())
				    	{
				    		Names += item.getName() +",";
				    		Ids   += item.getID()   +",";
				    	}
				    }
				    // The trailing comma is stripped. For example, checked ids 3 and 7 build
				    // "3,7,", which becomes "3,7". With nothing checked, the label and mClassIds
				    // become empty.
				    if(!StringUtil.isEmpty(Names))
				    {
				    	Names = Names.substring(0,Names.length()-1);
				    	Ids   = Ids.substring(0,Ids.length()-1);
				    }
				    tvClass.setText(Names);
				    mClassIds = Ids;
				}

				
				break;
			}

		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_REFRESH_COMPRESS_IMAGE:
			refreshImages();

			// Disables the last view in the last row after the rebuild.
			if (msg.arg1 == 1) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll_publish_photo);
				LinearLayout ll1 = (LinearLayout) ll.getChildAt(ll.getChildCount() - 1);
				ll1.getChildAt(ll1.getChildCount() - 1).setEnabled(false);
			}
			break;
		}
	}
}
