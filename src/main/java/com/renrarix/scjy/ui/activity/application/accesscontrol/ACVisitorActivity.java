/*
 * Collects a visitor's details on one form, fills parts of it from child screens started for
 * result, and sends the visit record to the server. Each child screen's result lands in
 * onActivityResult, which stores image paths, the reason choice and the chosen host in fields.
 * submitVisitorInfo checks the form, can broadcast a print text, and then uploads the avatar and
 * ID photo one at a time. Each upload reply reaches broadcastHttp, which stores the returned
 * attachment id and continues the chain. The final AddOtherInRequest is sent only when each picked
 * picture has a nonzero id. A zero id means the current picture still needs uploading, so picking
 * a new picture resets its id to zero.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ywho.api.decode.DecodeWlt;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.MessageResultEntity;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.http.request.accesscontrol.AddOtherInRequest;
import com.renrarix.scjy.http.request.accesscontrol.UpdateACPicRequest;
import com.renrarix.scjy.http.response.accesscontrol.AddOtherInResponse;
import com.renrarix.scjy.http.response.accesscontrol.UpdateACPicResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.io.BitmapUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.normal.TimeUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.BluetoothPrintActivity;
import com.renrarix.scjy.util.ui.activity.IDCardInfoActivity;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.text.ParseException;

/**
 * 添加访客Activity
 */
public class ACVisitorActivity extends BaseActivity {
	
	/**
	 * 意图参数：事由内容
	 */
	public static final String EXTRA_REASON = "extra_reason";
	/**
	 * 意图参数：选择的被访人
	 */
	public static final String EXTRA_SENDS = "extra_sends";
	
	/**
	 * 请求ID：选择头像图片
	 */
	public static final int REQUEST_SELECT_AVATAR = 1;
	/**
	 * 请求ID：选择证件照片
	 */
	public static final int REQUEST_SELECT_PHOTO = 2;
	/**
	 * 请求ID：选择事由选项
	 */
	public static final int REQUEST_REASON_OPTION = 3;
	/**
	 * 请求ID：选择被访人
	 */
	public static final int REQUEST_SELECT_USER = 4;
	/**
	 * 请求ID：识别身份证信息
	 */
	public static final int REQUEST_ID_CARD_INFO = 5;
	
	/**
	 * Local file path of the visitor's head photo, either picked by the user or saved from an ID
	 * card read; empty or null means no avatar.
	 */
	private String mAvatarPath;
	private String mPhotoPath;
	
	/**
	 * Set only from the REQUEST_SELECT_USER result; submit reads getSNs() from it for the request.
	 */
	private SendEntity sends;
	
	/**
	 * Attachment id returned by the avatar upload; 0 means mAvatarPath has not been uploaded yet,
	 * so submit uploads it before sending.
	 */
	private long personImgUrl = 0;// 人员图片id
	private long IDCardImgUrl = 0;// 身份证图片id

	/**
	 * Both reason fields are passed back into ReasonActivity so it can show the current choice,
	 * and mReasonID also decides how submit splits the memo text.
	 */
	private String mOtherReason = "";// 其他理由
	private long mReasonID = 0; // 选择的访客理由id
	
	/**
	 * 构造控制器
	 */
	public ACVisitorActivity() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ac_visitor);
		
		initViews();
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.div_avatar);
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.div_photo);
		v.setOnClickListener(mOnClickListener);
		
		// 访客理由
		v = findViewById(R.id.rl_reason);
		v.setOnClickListener(mOnClickListener);
		
		// 被访人
		v = findViewById(R.id.rl_teacher);
		v.setOnClickListener(mOnClickListener);
		// 同意进入
		v = findViewById(R.id.ib_agree);
		v.setOnClickListener(mOnClickListener);
		// 打印授权书
		v = findViewById(R.id.ib_print);
		v.setOnClickListener(mOnClickListener);
		// 读取二代身份证信息
		v = findViewById(R.id.btn_id_card);
		v.setOnClickListener(mOnClickListener);
		// An alpha of 100 out of 255 leaves the bottom bar background about 39% opaque.
		findViewById(R.id.tv_bottom).getBackground().setAlpha(100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TextView tv;
		EditText et;
		
		// Results other than RESULT_OK, such as the user backing out, are ignored and leave the
		// current fields unchanged.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECT_AVATAR: {
				String path = data.getStringExtra("extra_path");
				// The picker returns comma-separated paths and only the first is kept, e.g.
				// "a.jpg,b.jpg" gives "a.jpg".
				mAvatarPath = path.split("\\,")[0];
				
				View v = findViewById(R.id.tv_avatar);
				// The "add avatar" hint stays visible only while there is no path.
				v.setVisibility(StringUtil.isEmpty(mAvatarPath) ? View.VISIBLE : View.GONE);
				
				DynamicImageView divAvatar = (DynamicImageView) findViewById(R.id.div_avatar);
				addBroadcastView(divAvatar);
				
				divAvatar.setBackgroundResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.bg_person_avatar_circle_kid : R.drawable.bg_person_avatar_circle);
				divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
				divAvatar.requestImage(mAvatarPath, "");
				// Clears the old id so the next submit uploads the newly picked image instead of
				// reusing the previous attachment.
				personImgUrl = 0;
			} break;
			
			case REQUEST_SELECT_PHOTO: {
				String path = data.getStringExtra("extra_path");
				mPhotoPath = path.split("\\,")[0];
				
				DynamicImageView divPhoto = (DynamicImageView) findViewById(R.id.div_photo);
				addBroadcastView(divPhoto);
				
				divPhoto.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
				divPhoto.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
				divPhoto.requestImage(mPhotoPath, "");
				// Same reset for the ID photo, forcing a fresh upload on the next submit.
				IDCardImgUrl = 0;
			} break;
			
			case REQUEST_REASON_OPTION:
				String reason = data.getStringExtra(EXTRA_REASON);
				tv = (TextView) findViewById(R.id.tv_memo);
				tv.setText(reason);
				// Kept so the memo can be split correctly on submit: mReasonID 0 marks a free-text
				// reason.
				mOtherReason  = data.getStringExtra("extra_other_reason");
				mReasonID =  data.getLongExtra("extra_reason_option", 0);
				break;
			
			case REQUEST_SELECT_USER:
				sends = (SendEntity) data.getSerializableExtra(EXTRA_SENDS);
				
				tv = (TextView) findViewById(R.id.tv_teacher_name);
				tv.setText(sends.getNames());
				break;
			
			case REQUEST_ID_CARD_INFO:
				// The card data must be comma-separated with at least two fields, name first and
				// ID number second.
				String[] info = data.getStringExtra("extra_entity").split(",");
				et = (EditText) findViewById(R.id.et_name);
				et.setText(info[0]);
				et = (EditText) findViewById(R.id.et_id_card);
				et.setText(info[1]);
				byte[] wlt = data.getByteArrayExtra("extra_entity_photo");
				// The card's embedded photo bytes are decoded to a bitmap and saved as a
				// quality-100 JPEG with a timestamp file name; it then replaces any avatar picked
				// earlier.
				Bitmap bitmapIdPhoto = DecodeWlt.hxgc_Wlt2Bmp2(wlt);// 证件照
				String compressFilePath = AppInfoUtil.getAppFilePath(mBaseActivity) + "/renrarix/scjy/images/camera/" + System.currentTimeMillis() + ".jpg";
				BitmapUtil.saveBitmapToFile(bitmapIdPhoto, compressFilePath, 100);
				mAvatarPath = compressFilePath;// 放入头像图片路径
				
				View v = findViewById(R.id.tv_avatar);
				v.setVisibility(StringUtil.isEmpty(mAvatarPath) ? View.VISIBLE : View.GONE);
				
				DynamicImageView divAvatar = (DynamicImageView) findViewById(R.id.div_avatar);
				addBroadcastView(divAvatar);
				
				divAvatar.setBackgroundResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.bg_person_avatar_circle_kid : R.drawable.bg_person_avatar_circle);
				divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
				divAvatar.requestImage(mAvatarPath, "");
				
				// Reset so the saved card photo is uploaded as the new avatar.
				personImgUrl = 0;
				break;
			}
		}
	}
	
	/**
	 * 显示提示弹窗
	 */
	private void showPromptDialog() {
		// Shown when no Bluetooth printer is saved; confirming opens BluetoothPrintActivity to set
		// one up, and cancelling does nothing.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mBaseActivity, BluetoothPrintActivity.class);
				startActivity(intent);
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.bluetooth_empty);

		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.create().show();
	
	}
	
	/**
	 * 提交访客信息
	 * 
	 * bSign 是否打印
	 */
	private void submitVisitorInfo(boolean bSign) {
		
		// Fields are checked in order: name, host, then ID number. The first failure shows a toast
		// and returns before anything is printed or sent.
		EditText et = (EditText) findViewById(R.id.et_name);
		String name = et.getText().toString().trim();
		if(StringUtil.isEmpty(name)) {
			NormalUtil.showToast(mBaseActivity, R.string.ac_visitor_name_err);
			return;
		}
		
		TextView et_ = (TextView) findViewById(R.id.tv_teacher_name);
		String nameTeacher = et_.getText().toString().trim();
		if(StringUtil.isEmpty(nameTeacher)) {
			NormalUtil.showToast(mBaseActivity, R.string.ac_visitor_teacher_err);
			return;
		}
		et = (EditText) findViewById(R.id.et_id_card);
		String idCard = et.getText().toString().trim();
		// The ID number is optional and is validated only when entered; a ParseException leaves
		// flag false, so it counts as invalid.
		if(!StringUtil.isEmpty(idCard)){
			boolean flag = false;
			try {
				flag = StringUtil.IDCardValidate(et.getText().toString().trim());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(!flag) {
				NormalUtil.showToast(mBaseActivity, R.string.ac_id_card_err);
				return;
			}
		}
		
		et = (EditText) findViewById(R.id.et_phone);
		String phone = et.getText().toString().trim();
		
		et = (EditText) findViewById(R.id.et_company);
		String company = et.getText().toString().trim();
		
		et_ = (TextView) findViewById(R.id.et_car);
		String car = et_.getText().toString().trim();
		
		et_ = (TextView) findViewById(R.id.tv_memo);
		String memo = et_.getText().toString().trim();
		
		String tempReason = "";
		String othReason  = "";
		// "A;B" gives tempReason "A" and othReason "B". Without a semicolon, mReasonID 0 puts the
		// whole memo in othReason, and any other id puts it in tempReason.
		if(memo.contains(";")) {
			tempReason = memo.split(";")[0];
			othReason = memo.split(";")[1];
		}else {
			if(mReasonID ==0) {
				// 自定义理由
				othReason = memo;
			}else {
				// 选择的逻辑
				tempReason = memo;	
			}
		}
		
		// The print text is semicolon-separated label/value pairs with the current time as
		// yyyy-MM-dd HH:mm, broadcast with action code 25. This happens before uploads and the
		// server request, and the submission continues even when the printer prompt is shown
		// instead.
		if(bSign) {
			String str = "访客姓名：" + name + ";" + "访客手机：" + phone + ";" + "身份证号：" + idCard + ";" + "来访单位："
					+ company + ";" + "车牌号：" + car + ";" + "事由：" + memo + ";" + "进校时间："
					+ TimeUtil.getFormatTimeByTimeMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm") + ";" + "访问对象："  + nameTeacher ;
		    
			if(StringUtil.isEmpty(ShareManager.getBlueToothPrint(mBaseActivity, ""))) {
				showPromptDialog();
			}else {
				Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, 25));
				intent.putExtra("extra_object", str);
				mBaseActivity.sendBroadcast(intent);
			}
		}
		
		// Each call starts at most one upload and returns. Example with both pictures and both ids
		// 0: the avatar upload reply sets personImgUrl and starts the ID photo upload, and that
		// reply sets IDCardImgUrl and calls submit again, which then sends the request.
		if(!StringUtil.isEmpty(mAvatarPath) && personImgUrl ==0) {
			upLoadPic(false);
		}else if(!StringUtil.isEmpty(mPhotoPath) && IDCardImgUrl == 0){
			upLoadPic(true);
		}else {
			// An id left at 0 is sent for any picture that was never picked.
			AddOtherInRequest request = new AddOtherInRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity)
					 , phone, name, idCard, company, sends.getSNs(), tempReason, car, othReason, IDCardImgUrl, personImgUrl);
			AddOtherInResponse response = new AddOtherInResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}
	
	/**
	 * 上传图片
	 * 
	 * isIDCardPhoto 是否为证件照
	 */
	private void upLoadPic(boolean isIDCardPhoto) {
		String imagePath;
		if(isIDCardPhoto) {
			imagePath = mPhotoPath;
		}else {
			imagePath = mAvatarPath;
		}
		
		
		// With no path nothing is uploaded and no loading view appears.
		if(!StringUtil.isEmpty(imagePath)) {
			// The loading view shown here is dismissed in broadcastHttp when the upload reply
			// arrives.
			showLoadingView();

			String compressFilePath = BitmapUtil.compressBitmap(mBaseActivity, imagePath);
			UpdateACPicRequest request = new UpdateACPicRequest(MessageResultEntity.class, mBaseActivity, compressFilePath, Integer.toString(compressFilePath.length()));
			// The flag travels with the response so broadcastHttp knows whether the returned id
			// belongs to the ID photo or the avatar.
			UpdateACPicResponse response = new UpdateACPicResponse(isIDCardPhoto);
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	/**
	 * 按钮监听器
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			
			switch (v.getId()) {
			case R.id.div_avatar:
				// 选择头像
				intent = new Intent(mBaseActivity, SelectPicActivity.class);
				// Cropping is turned off for both pickers, so the chosen images are used as
				// selected.
				intent.putExtra("extra_crop", false);
				startActivityForResult(intent, REQUEST_SELECT_AVATAR);
				break;
			case R.id.div_photo:
				// 选择证件照片
				intent = new Intent(mBaseActivity, SelectPicActivity.class);
				intent.putExtra("extra_crop", false);
				startActivityForResult(intent, REQUEST_SELECT_PHOTO);
				break;
			case R.id.btn_back:
				// 返回
				finish();
				break;
			case R.id.rl_reason:
				// 选择访客理由
				intent = new Intent(mBaseActivity, ReasonActivity.class);
				// Passes reason type 3 plus the current choice so the reason screen opens on what
				// was picked before.
				intent.putExtra("extra_reason_type", 3);
				intent.putExtra("extra_other_reason", mOtherReason);
				intent.putExtra("extra_reason_option", mReasonID);
				startActivityForResult(intent, REQUEST_REASON_OPTION);
				break;
			case R.id.rl_teacher:
				// 选择授权教师
				intent = new Intent(mBaseActivity, AddressBookActivity.class);
				intent.putExtra("extra_type", 2);
				startActivityForResult(intent, REQUEST_SELECT_USER);
				break;
			case R.id.ib_agree:
				// 同意进入 
				submitVisitorInfo(false);
				break;
			case R.id.btn_id_card:
				// 读取二代身份证
				intent = new Intent(mBaseActivity, IDCardInfoActivity.class);
				startActivityForResult(intent, REQUEST_ID_CARD_INFO);
				break;
			case R.id.ib_print:
				// 打印授权码
				submitVisitorInfo(true);
				break;
			}
		}
	};
	
	@Override
	protected void broadcastHttp(HttpResponse response) {
		// A server code of 0 closes the screen and shows a success toast, while a nonzero code
		// gives no message. A task error shows its message, and the loading view is dismissed in
		// every case.
		if(response instanceof AddOtherInResponse) {
			// 添加其他人员进入
			
			if(response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if(entity.getCode() == 0) {
					finish();
					
					NormalUtil.showToast(mBaseActivity, R.string.ac_visitor_successed);
				}
			}
			else {
				
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			dismissLoadingView();
			
		}else if(response instanceof UpdateACPicResponse) {
			
			UpdateACPicResponse updateACPicResponse = (UpdateACPicResponse) response;
			
			if(response.getTaskError() == AsyncTask.TaskError.NONE) {
				MessageResultEntity entity = (MessageResultEntity) response.getBaseEntity();
				if(entity.getCode() == 0) {
					
					// Each path that calls submitVisitorInfo again passes false, so the print
					// broadcast is not repeated during the upload chain.
					if(updateACPicResponse.isIDCardPhoto()) {
						
						IDCardImgUrl = entity.getAttachId();
						submitVisitorInfo(false);
						
					}else {
						
						// After the avatar upload, if an ID photo path is set, that upload starts
						// directly. Otherwise submit runs again and now sends the request.
						if(StringUtil.isEmpty(mPhotoPath)) {
							personImgUrl = entity.getAttachId();
							submitVisitorInfo(false);
						}else {
							personImgUrl = entity.getAttachId();
							upLoadPic(true);
						}
					}
				}
			}
			else {
				
				// A failed upload stops the chain and keeps the ids already stored, so pressing
				// submit again resumes with the picture that is still unsent.
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			// Dismissed after each upload reply; the next upload in the chain shows it again.
			dismissLoadingView();
		}
	}
}
