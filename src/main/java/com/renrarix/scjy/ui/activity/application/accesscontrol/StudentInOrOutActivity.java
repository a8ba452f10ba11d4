/*
 * Records a student going in or out, chosen by an intent extra. The user picks a student from the
 * address book, a reason from ReasonActivity and, if wanted, a photo; each picker's result comes
 * back through onActivityResult and is kept in fields. On submit, addStudentInOrOut checks the
 * name and reason. If a photo was chosen but not uploaded yet, it uploads the photo first.
 * broadcastHttp stores the attachment id from that upload and calls addStudentInOrOut again, which
 * then sends the in or out request; the reply to that request closes the screen on success or
 * shows the error.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.MessageResultEntity;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.http.request.accesscontrol.AddStudentInRequest;
import com.renrarix.scjy.http.request.accesscontrol.AddStudentOutRequest;
import com.renrarix.scjy.http.request.accesscontrol.UpdateACPicRequest;
import com.renrarix.scjy.http.response.accesscontrol.AddStudentInResponse;
import com.renrarix.scjy.http.response.accesscontrol.AddStudentOutResponse;
import com.renrarix.scjy.http.response.accesscontrol.UpdateACPicResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.io.BitmapUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

public class StudentInOrOutActivity extends BaseActivity {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUEST_SELECT_PHOTO = 1;
	public static final int REQUEST_REASON_OPTION = 2;
	public static final int REQUEST_SELECT_USER = 3;

	public static final String EXTRA_STUDENT_TYPE = "extra_student_type";

	public static final String EXTRA_SENDS = "extra_sends";
	public static final String EXTRA_REASON = "extra_reason";

	/**
	 * Values for EXTRA_STUDENT_TYPE; every branch below tests only for TYPE_STUDENT_IN, so any
	 * other value takes the out path.
	 */
	public static final int TYPE_STUDENT_IN = 0;
	public static final int TYPE_STUDENT_OUT = 1;

	private int mType;

	/**
	 * Path of the chosen photo, kept as the first entry of the picker's comma-separated result;
	 * null until a photo is picked.
	 */
	private String mPhotoPath;

	/**
	 * Attachment id returned by the photo upload; 0 means the current photo is not uploaded yet,
	 * which makes submit upload it first.
	 */
	private long reasonImgUrl = 0;
	
	/**
	 * Reason state returned by ReasonActivity and handed back to it when it is reopened; mReasonID
	 * 0 means no preset option is selected.
	 */
	private String mOtherReason = "";
	
	private long mReasonID = 0;

	/**
	 * Students chosen in the address book; null until a pick returns, and getSNs() is what both
	 * submit requests send.
	 */
	private SendEntity sends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_student_in);

		initDatas();
		initViews();
	}

	private void initDatas() {
		// Falls back to the in flow when the extra is missing.
		mType = this.getIntent().getIntExtra(EXTRA_STUDENT_TYPE, TYPE_STUDENT_IN);
	}

	private void initViews() {
		View v = null;
		v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.rl_reason);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.div_avatar);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.div_photo);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.btn_submit);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.rl_student);
		v.setOnClickListener(mOnClickListener);
		// Makes the bottom bar background partly transparent, at alpha 100 out of 255.
		findViewById(R.id.tv_bottom).getBackground().setAlpha(100);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(mType == TYPE_STUDENT_IN ? R.string.ac_guard_student_in : R.string.ac_guard_student_out);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			// The student row and the avatar both open the address book with extra_type 3; the
			// result comes back under REQUEST_SELECT_USER.
			case R.id.rl_student:
			case R.id.div_avatar:
				Intent intent = new Intent(mBaseActivity, AddressBookActivity.class);
				intent.putExtra("extra_type", 3);
				startActivityForResult(intent, REQUEST_SELECT_USER);
				break;
			case R.id.div_photo:
				Intent photoIntent = new Intent(mBaseActivity, SelectPicActivity.class);
				// Asks the picker for the picture without cropping.
				photoIntent.putExtra("extra_crop", false);
				startActivityForResult(photoIntent, REQUEST_SELECT_PHOTO);
				break;
			case R.id.btn_submit:
				addStudentInOrOut();
				break;
			case R.id.rl_reason:
				Intent intent2 = new Intent(mBaseActivity, ReasonActivity.class);
				// ReasonActivity gets list type 1 for in and 2 for out, plus the current other
				// reason and option id, so the earlier choice goes back with it.
				if(mType == TYPE_STUDENT_IN){
					intent2.putExtra("extra_reason_type", 1);
				}else{
					intent2.putExtra("extra_reason_type", 2);
				}
				 
				intent2.putExtra("extra_other_reason", mOtherReason);
				intent2.putExtra("extra_reason_option", mReasonID);
				startActivityForResult(intent2, REQUEST_REASON_OPTION);
				break;
			default:
				break;
			}
		}
	};

	private void addStudentInOrOut() {
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		String name = tvName.getText().toString().trim();
		// tv_name is filled only by the student picker, so this check fails until a student has
		// been chosen.
		if (StringUtil.isEmpty(name)) {
			NormalUtil.showToast(mBaseActivity, R.string.ac_student_empty);
			return;
		}

		TextView tvReason = (TextView) findViewById(R.id.tv_reason);
		String reasonText = tvReason.getText().toString().trim();
		if (StringUtil.isEmpty(reasonText)) {
			NormalUtil.showToast(mBaseActivity, R.string.ac_student_reason_empty);
			return;
		}
		// Submitting takes two passes when a photo is set. This pass uploads and returns;
		// broadcastHttp stores the attachment id and calls this method again, and with
		// reasonImgUrl no longer 0 that second pass skips this branch.
		if (!StringUtil.isEmpty(mPhotoPath) && reasonImgUrl == 0) {
			upLoadPic();
			return;
		}
		
		String reason = "";
		String otherReason = "";
		// The reason text is split into a preset reason and free text. For example "Sick;fever"
		// gives reason "Sick" and otherReason "fever". Text with no ";" counts as free text when
		// no preset option is set (mReasonID 0), and as the preset reason otherwise.
		if(reasonText.contains(";")){
			reason = reasonText.split(";")[0];
			otherReason = reasonText.split(";")[1];
		}else if(mReasonID == 0){
			otherReason = reasonText;
		}else{
			reason = reasonText;
		}
		
		// The loading view is dismissed in broadcastHttp once the reply arrives.
		showLoadingView();
		if (mType == TYPE_STUDENT_IN) {
			// The in and out requests carry the same fields; only their request and response
			// classes differ, and broadcastHttp uses those classes to route the replies.
			AddStudentInRequest request = new AddStudentInRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), sends.getSNs(), reasonImgUrl,reason,otherReason);

			AddStudentInResponse response = new AddStudentInResponse();

			HttpManager.startRequest(mBaseActivity, request, response);
		} else {
			AddStudentOutRequest request = new AddStudentOutRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), sends.getSNs(), reasonImgUrl,reason,otherReason);

			AddStudentOutResponse response = new AddStudentOutResponse();

			HttpManager.startRequest(mBaseActivity, request, response);

		}
	}

	private void upLoadPic() {
		if (!StringUtil.isEmpty(mPhotoPath)) {
			showLoadingView();
			// Uploads a compressed copy of the photo, not the original file.
			String filePath = BitmapUtil.compressBitmap(mBaseActivity, mPhotoPath);

			UpdateACPicRequest request = new UpdateACPicRequest(MessageResultEntity.class, mBaseActivity, filePath, Integer.toString(filePath.length()));

			UpdateACPicResponse response = new UpdateACPicResponse(true);

			HttpManager.startRequest(mBaseActivity, request, response);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves all fields and views unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECT_USER:
				sends = (SendEntity) data.getSerializableExtra(EXTRA_SENDS);
				View v = findViewById(R.id.tv_avatar);
				// The tv_avatar placeholder stays visible only while no student with a non-empty
				// getSNs() is selected.
				v.setVisibility(sends == null || StringUtil.isEmpty(sends.getSNs()) ? View.VISIBLE : View.GONE);
				DynamicImageView divAvatar = (DynamicImageView) findViewById(R.id.div_avatar);
				addBroadcastView(divAvatar);
				// Sets a default avatar resource as the background, then requests the avatar image
				// from its URL, drawn as a circle.
				int resId = XxtUtil.getDefaultAvatarResid(mBaseActivity, sends.getSNs());
				divAvatar.setBackgroundResource(resId);
				String url = XxtUtil.getAvatarUrl(mBaseActivity, sends.getSNs(), true);
				addBroadcastView(divAvatar);
				divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
				divAvatar.requestImage(url);
				TextView tvName = (TextView) findViewById(R.id.tv_name);
				tvName.setText(sends.getNames());
				TextView tvClass = (TextView) findViewById(R.id.tv_class);
				tvClass.setText(sends.getClassNames());
				break;
			case REQUEST_SELECT_PHOTO:
				String path = data.getStringExtra("extra_path");
				// Keeps only the first of several comma-separated paths; for example "a.jpg,b.jpg"
				// becomes "a.jpg".
				mPhotoPath = path.split("\\,")[0];
				DynamicImageView divPhoto = (DynamicImageView) findViewById(R.id.div_photo);
				// The preview thumbnail is sized to the screen width in both directions.
				divPhoto.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
				divPhoto.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
				addBroadcastView(divPhoto);
				divPhoto.setBackgroundResource(R.drawable.bg_album);
				divPhoto.setImageType(ImageTask.ImageType.ROUND);
				divPhoto.requestImage(mPhotoPath, "");
				// A new photo clears any earlier attachment id, so the next submit uploads this
				// one.
				reasonImgUrl = 0;
				break;
			case REQUEST_REASON_OPTION:
				// The displayed reason text is what addStudentInOrOut later parses; the other
				// reason and option id are kept for reopening ReasonActivity.
				String reason = data.getStringExtra(EXTRA_REASON);
				TextView tv = (TextView) findViewById(R.id.tv_reason);
				tv.setText(reason);
				mOtherReason = data.getStringExtra("extra_other_reason");
				mReasonID = data.getLongExtra("extra_reason_option", 0);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse response) {
		// Replies are routed by their response class: the photo upload here, the in or out
		// submission below.
		if (response instanceof UpdateACPicResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				MessageResultEntity entity = (MessageResultEntity) response.getBaseEntity();
				if (entity.getCode() == 0) {
					// Stores the attachment id and submits again, which now skips the upload
					// branch.
					reasonImgUrl = entity.getAttachId();
					addStudentInOrOut();
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		} else if (response instanceof AddStudentInResponse || response instanceof AddStudentOutResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				// A code of 0 means success: the screen closes and a success toast is shown; any
				// other code shows the server's error text.
				if (entity.getCode() == 0) {
					finish();
					NormalUtil.showToast(mBaseActivity, R.string.ac_student_successed);
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
	}
}
