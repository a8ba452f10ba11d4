/*
 * Shows the signed-in person's profile and lets the user change the avatar, mobile, signature,
 * user name and password. Each text field is edited through one prompt dialog. The value is
 * validated, sent to the server, and also stored on the response object, so broadcastHttp can tell
 * which field succeeded and copy it into both mPerson and the globally saved account. An avatar
 * change goes through the photo picker and onActivityResult, then a compressed upload. On success
 * it forces an image reload and sets a flag that asks the home screen to refresh its avatar. Every
 * request shows the loading view, and each response branch dismisses it.
 */
package com.renrarix.scjy.ui.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.http.request.UpdateUserInfoRequest;
import com.renrarix.scjy.http.request.UpdateUserLogoRequest;
import com.renrarix.scjy.http.response.UpdateUserInfoResponse;
import com.renrarix.scjy.http.response.UpdateUserLogoResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.FamilyPicActivity;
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

import java.io.File;

/**
 * 个人资料：查看，修改头像、手机、签名、用户名、密码
 */
public class UserInfoActivity extends BaseActivity
{
	/**
	 * Intent key for the PersonEntity to display. It must be present, because refreshViews and
	 * refreshAvatar read mPerson without a null check.
	 */
	public static final String EXTRA_PERSON = "extra_person";

	private static final int REQUEST_SELECT_PHOTO = 1;

	/**
	 * Field codes passed from the click handler to showEditDialog and requestUpdateUserInfo. The
	 * switches in both methods cover exactly these four.
	 */
	private static final int EDIT_MOBILE = 0;
	private static final int EDIT_SIGN = 1;
	private static final int EDIT_USERNAME = 2;
	private static final int EDIT_PASSWORD = 3;

	private PersonEntity mPerson;

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
				{
					finish();
					break;
				}

				case R.id.div_avatar:
				{
					Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
					// The picker is asked for one image, cropped. Its result comes back to
					// onActivityResult under REQUEST_SELECT_PHOTO.
					intent.putExtra("extra_count", 1);
					intent.putExtra("extra_crop", true);
					startActivityForResult(intent, REQUEST_SELECT_PHOTO);
					break;
				}

				case R.id.rl_mobile:
				{
					showEditDialog(EDIT_MOBILE);
					break;
				}

				case R.id.rl_sign:
				{
					showEditDialog(EDIT_SIGN);
					break;
				}

				case R.id.rl_username:
				{
					showEditDialog(EDIT_USERNAME);
					break;
				}

				case R.id.rl_password:
				{
					showEditDialog(EDIT_PASSWORD);
					break;
				}

				case R.id.rl_family_pic:
				{
					startActivity(new Intent(mBaseActivity, FamilyPicActivity.class));
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		initDatas();

		initViews();
	}

	private void initDatas()
	{
		mPerson = (PersonEntity)getIntent().getSerializableExtra(EXTRA_PERSON);
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.div_avatar);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_mobile);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_sign);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_username);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_password);
		v.setOnClickListener(mOnClickListener);

		// 家庭相册：家长账号
		v = findViewById(R.id.rl_family_pic);
		v.setOnClickListener(mOnClickListener);
		// The family album entry is shown only when the account is neither a teacher nor a guard
		// account.
		v.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) || XxtUtil.isGuardAccount(mBaseActivity) ? View.GONE : View.VISIBLE);

		// The first display passes false; only the call after a successful upload passes true.
		refreshAvatar(false);
		refreshViews();
	}

	private void refreshViews()
	{
		TextView tv = (TextView)findViewById(R.id.tv_name);
		tv.setText(mPerson.getRealName());

		tv = (TextView)findViewById(R.id.tv_username);
		tv.setText(mPerson.getUserName());

		tv = (TextView)findViewById(R.id.tv_school);
		tv.setText(mPerson.getSchoolName());

		tv = (TextView)findViewById(R.id.tv_class);
		tv.setText(mPerson.getClassName());

		tv = (TextView)findViewById(R.id.tv_mobile);
		tv.setText(mPerson.getMobile());

		tv = (TextView)findViewById(R.id.tv_sign);
		tv.setText(mPerson.getWebSign());
	}

	private void refreshAvatar(boolean reload)
	{
		DynamicImageView div = (DynamicImageView)findViewById(R.id.div_avatar);
		int resId = XxtUtil.getDefaultAvatarResid(mBaseActivity, mPerson.getSN());
		// The per-person default avatar is shown at once and is also set as the view's default
		// source before the remote image is requested.
		div.setImageResource(resId);
		div.setDefaultSrcResId(resId);
		String url = XxtUtil.getAvatarUrl(mBaseActivity, mPerson.getSN(), true);
		div.setReload(reload);
		// The view is registered for the activity's broadcasts before requestImage starts the
		// download.
		addBroadcastView(div);
		div.setImageType(ImageTask.ImageType.CIRCLE);
		div.requestImage(url);
	}

	private void showEditDialog(final int editType)
	{
		final AlertDialog dialog = new AlertDialog.Builder(mBaseActivity).create();
		// An EditText is set as the dialog view before show() so the dialog window accepts the
		// soft keyboard. After show(), setContentView replaces the whole content with the prompt
		// layout, which is why the title, field and buttons are looked up on the window.
		dialog.setView(new EditText(mBaseActivity));
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.util_prompt_alert_dialog);

		TextView tvTitle = (TextView)window.findViewById(R.id.tv_title);
		final EditText et = (EditText)window.findViewById(R.id.et_message);
		switch (editType)
		{
			case EDIT_MOBILE:
				tvTitle.setText(R.string.userinfo_mobile);
				et.setInputType(InputType.TYPE_CLASS_PHONE);
				et.setText(mPerson.getMobile());
				break;
			case EDIT_SIGN:
				tvTitle.setText(R.string.userinfo_sign);
				et.setText(mPerson.getWebSign());
				break;
			case EDIT_USERNAME:
				tvTitle.setText(R.string.userinfo_username);
				et.setText(mPerson.getUserName());
				break;
			case EDIT_PASSWORD:
				tvTitle.setText(R.string.userinfo_password);
				// The password field starts blank and masked. Mobile, sign and user name are
				// prefilled with the current value, and sign and user name keep the layout's input
				// type.
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				break;
		}

		Button btnConfirm = (Button)window.findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog stays open when validation fails, so the user can correct the text
				// while the toast explains the problem.
				if (requestUpdateUserInfo(editType, et.getText().toString().trim()))
				{
					dialog.dismiss();
				}
			}
		});

		Button btnCancel = (Button)window.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}

	/**
	 * 检查输入并提交修改
	 * 
	 * @return 输入有效且已提交
	 */
	private boolean requestUpdateUserInfo(int editType, String value)
	{
		// The submitted value is recorded on the response as well as on the request. broadcastHttp
		// relies on which of those response fields is non-empty to decide what to copy.
		UpdateUserInfoRequest request = new UpdateUserInfoRequest(
				PersonEntity.class, GlobalManager.getToken(mBaseActivity));
		UpdateUserInfoResponse response = new UpdateUserInfoResponse();
		switch (editType)
		{
			case EDIT_MOBILE:
				if (!StringUtil.isMobilPhoneNumber(mBaseActivity, value))
				{
					NormalUtil.showToast(mBaseActivity, R.string.phone_error);
					return false;
				}
				request.updatePhone(value);
				response.setBindPhone(value);
				break;
			case EDIT_SIGN:
				// The signature is sent as given, with no check, so an empty value is accepted.
				request.updateWebSign(value);
				response.setSign(value);
				break;
			case EDIT_USERNAME:
				if (StringUtil.isEmpty(value))
				{
					NormalUtil.showToast(mBaseActivity, R.string.login_username_empty);
					return false;
				}
				request.updateUserName(value);
				response.setUserNmae(value);
				break;
			case EDIT_PASSWORD:
				// Example: "12345" (5 characters) is refused, and "123456" is accepted. No other
				// password rule is checked here.
				if (value.length() < 6)
				{
					NormalUtil.showToast(mBaseActivity, R.string.login_passcode_empty);
					return false;
				}
				request.updatePassword(value);
				response.setPasscode(value);
				break;
		}

		// Reached only after the field's check passes; returning true lets the dialog close.
		showLoadingView();
		HttpManager.startRequest(mBaseActivity, request, response);
		return true;
	}

	private void requestUpdateLogo(String path)
	{
		showLoadingView();

		// The picked image is first compressed to a new file. The request carries that file's size
		// in bytes as a decimal string.
		String filePath = BitmapUtil.compressBitmap(mBaseActivity, path);
		UpdateUserLogoRequest request = new UpdateUserLogoRequest(BaseEntity.class,
				mBaseActivity, filePath, Long.toString(new File(filePath).length()));
		UpdateUserLogoResponse response = new UpdateUserLogoResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_PHOTO)
		{
			// The picker returns paths joined by commas. Only the first is uploaded, matching the
			// single-image request.
			String path = data.getStringExtra("extra_path").split("\\,")[0];
			requestUpdateLogo(path);
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof UpdateUserInfoResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					UpdateUserInfoResponse infoResponse = (UpdateUserInfoResponse)response;
					PersonEntity account = GlobalManager.getAccount(mBaseActivity);
					// The changed field is inferred in this order: bind phone, then user name,
					// then the signature if no passcode was set. Example: a signature edit leaves
					// phone, name and passcode empty, so the third branch copies it. A password
					// edit sets the passcode, so no field is copied, but the account is still
					// saved and the views refreshed.
					if (!StringUtil.isEmpty(infoResponse.getBindPhone()))
					{
						mPerson.setMobile(infoResponse.getBindPhone());
						account.setMobile(infoResponse.getBindPhone());
					}
					else if (!StringUtil.isEmpty(infoResponse.getUserNmae()))
					{
						mPerson.setUserName(infoResponse.getUserNmae());
						account.setUserName(infoResponse.getUserNmae());
					}
					else if (StringUtil.isEmpty(infoResponse.getPasscode()))
					{
						mPerson.setWebSign(infoResponse.getSign());
						account.setWebSign(infoResponse.getSign());
					}
					// The updated account is written back through GlobalManager, so later reads of
					// the account see the new values.
					GlobalManager.setAccount(mBaseActivity, account);
					refreshViews();
					NormalUtil.showToast(mBaseActivity, R.string.userinfo_successed);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
		else if (response instanceof UpdateUserLogoResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// Flags the home screen to refresh its avatar, then reloads this screen's
					// avatar with reload set to true.
					ShareManager.setRefreshHomeAvatar(mBaseActivity, true);
					refreshAvatar(true);
					NormalUtil.showToast(mBaseActivity, R.string.userinfo_successed);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
	}
}
