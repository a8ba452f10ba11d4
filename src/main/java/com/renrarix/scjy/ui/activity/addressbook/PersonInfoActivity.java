/*
 * Shows one address-book contact and lets the user add a new one, view an existing one, or edit
 * and delete it, choosing the mode from Intent extras. initDatas must run before initViews because
 * initViews reads the mode flags and the contact, then picks the title and button label. Each
 * field exists as an EditText and a TextView pair, and setEditTextVisibale switches which one
 * shows. Add, change and delete requests go out through HttpManager.startRequest and come back in
 * broadcastHttp. That method checks the task error first and then the server code, where 0 means
 * success.
 */
package com.renrarix.scjy.ui.activity.addressbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.http.request.AddPersonRequest;
import com.renrarix.scjy.http.request.ChangePersonRequest;
import com.renrarix.scjy.http.request.DeletePersonRequest;
import com.renrarix.scjy.http.response.AddPersonResponse;
import com.renrarix.scjy.http.response.ChangePersonResponse;
import com.renrarix.scjy.http.response.DeletePersonResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.activity.message.SendMessageActivity;
import com.renrarix.scjy.util.android.ComponentInteractive;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

/**
 * 联系人信息
 */
public class PersonInfoActivity extends BaseActivity
{
	/**
	 * 是否添加
	 */
	public static final String EXTRA_ADD 		  = "extra_add";
	/**
	 * 联系人信息
	 */
	public static final String EXTRA_PERSON_INFO  = "extra_person_info";
	/**
	 * 是否是编辑状态
	 */
	public static final String EXTRA_EDIT_MODE    = "extra_edit_mode";
	/**
	 * 联系人编号(主要用来发短信)
	 */
	public static final String EXTRA_PERSON_SN    = "extra_person_sn";
	
	
	/**
	 * 添加，编辑，查看的标识
	 */
	private boolean  mAdd;
	/**
	 * 联系人信息
	 */
	private PersonEntity mPersonEntity;
	/**
	 * 编辑状态
	 */
	private boolean mEditMode;
	/**
	 * 联系人编号
	 */
	private String mSn;
	

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initViews, because every findViewById lookup there relies
		// on it.
		setContentView(R.layout.activity_person_info);
		
		initDatas();
		
		initViews();
	}
	
	/**
	 * 初始化数据
	 */
	private void initDatas ()
	{
		// Every flag defaults to false when its extra is missing, so an Intent with no extras
		// opens view mode. View mode then dereferences mPersonEntity, so EXTRA_PERSON_INFO must be
		// supplied.
		mAdd         = getIntent().getBooleanExtra(EXTRA_ADD, false);
		// This may be null in add mode, where the form starts empty; initViews only fills the
		// fields when a contact was passed.
		mPersonEntity = (PersonEntity)getIntent().getSerializableExtra(EXTRA_PERSON_INFO);
		mEditMode    = getIntent().getBooleanExtra(EXTRA_EDIT_MODE, false);
		// This SN is used only when opening the message screen, and it stays null if the extra is
		// absent.
		mSn          = getIntent().getStringExtra(EXTRA_PERSON_SN);
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews ()
	{
		// The back, send-message, two call and complete views all share mOnClickListener, which
		// dispatches on the view id.
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.ib_send_message);
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.iv_mobile_call);
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.iv_tel_call);
		v.setOnClickListener(mOnClickListener);
		
		Button btnComplete = (Button)findViewById(R.id.btn_complete);
		btnComplete.setOnClickListener(mOnClickListener);
		
		View head = findViewById(R.id.ll_head);
		
		TextView tv = (TextView)findViewById(R.id.tv_title);
		// Add mode hides the header and always shows the editable fields, whatever EXTRA_EDIT_MODE
		// says.
		if ( mAdd )
		{
			head.setVisibility(View.GONE);
			tv.setText(R.string.person_info_title_add);
			// refreshViews reads every getter of mPersonEntity, so it is skipped when no contact
			// was passed.
			if ( mPersonEntity != null )
			{
				refreshViews();
			}
			setEditTextVisibale(true);
		}
		else
		{
			tv.setText(R.string.person_info_title_edit);
			// The label names what the next press does: "complete" saves the edits, while "edit"
			// only switches the screen into edit mode.
			if ( mEditMode )
			{
				btnComplete.setText(R.string.complete);
			}
			else
			{
				btnComplete.setText(R.string.edit);
			}
			// Outside add mode, a non-null mPersonEntity is required, because both refreshViews
			// and setEditTextVisibale dereference it.
			refreshViews();
			setEditTextVisibale(mEditMode);
		}
	}
	
	/**
	 * 刷新界面
	 */	
	private void refreshViews ()
	{
		// Each value is written into both the EditText and the TextView of its pair. This lets
		// later visibility switches show the same data without reloading it.
		EditText etName = (EditText)findViewById(R.id.et_name);
		etName.setText(mPersonEntity.getRealName());
		EditText etMobile = (EditText)findViewById(R.id.et_mobile);
		etMobile.setText(mPersonEntity.getMobile());
		EditText etTel = (EditText)findViewById(R.id.et_tel);
		etTel.setText(mPersonEntity.getTel());
		EditText etQq = (EditText)findViewById(R.id.et_qq);
		etQq.setText(mPersonEntity.getQQ());
		EditText etMsn = (EditText)findViewById(R.id.et_msn);
		etMsn.setText(mPersonEntity.getMSN());
		EditText etEmail = (EditText)findViewById(R.id.et_email);
		etEmail.setText(mPersonEntity.getEmail());
		EditText etHomePage = (EditText)findViewById(R.id.et_home_page);
		etHomePage.setText(mPersonEntity.getHomepage());
		EditText etAddress = (EditText)findViewById(R.id.et_address);
		etAddress.setText(mPersonEntity.getAddress());
		EditText etRemark  = (EditText)findViewById(R.id.et_remark);
		etRemark.setText(mPersonEntity.getMemo());
		

		TextView tvName = (TextView)findViewById(R.id.tv_name);
		tvName.setText(mPersonEntity.getRealName());
		TextView tvMobile = (TextView)findViewById(R.id.tv_mobile);
		tvMobile.setText(mPersonEntity.getMobile());
		TextView tvTel = (TextView)findViewById(R.id.tv_tel);
		tvTel.setText(mPersonEntity.getTel());
		TextView tvQq = (TextView)findViewById(R.id.tv_qq);
		tvQq.setText(mPersonEntity.getQQ());
		TextView tvMsn = (TextView)findViewById(R.id.tv_msn);
		tvMsn.setText(mPersonEntity.getMSN());
		TextView tvEmail = (TextView)findViewById(R.id.tv_email);
		tvEmail.setText(mPersonEntity.getEmail());
		TextView tvHomePage = (TextView)findViewById(R.id.tv_home_page);
		tvHomePage.setText(mPersonEntity.getHomepage());
		TextView tvAddress = (TextView)findViewById(R.id.tv_address);
		tvAddress.setText(mPersonEntity.getAddress());
		TextView tvRemark  = (TextView)findViewById(R.id.tv_remark);
		tvRemark.setText(mPersonEntity.getMemo());
	}
	
	/**
	 * 设置可编辑状态
	 */
	private void setEditTextVisibale (boolean visiable)
	{
		// With visiable true, every EditText shows and its TextView hides; with false, the reverse
		// happens. INVISIBLE is used instead of GONE, so each pair keeps its space in the layout
		// and the rows do not shift.
		EditText etName = (EditText)findViewById(R.id.et_name);
		etName.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		EditText etMobile = (EditText)findViewById(R.id.et_mobile);
		etMobile.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		EditText etTel = (EditText)findViewById(R.id.et_tel);
		etTel.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		EditText etQq = (EditText)findViewById(R.id.et_qq);
		etQq.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		EditText etMsn = (EditText)findViewById(R.id.et_msn);
		etMsn.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		EditText etEmail = (EditText)findViewById(R.id.et_email);
		etEmail.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		EditText etHomePage = (EditText)findViewById(R.id.et_home_page);
		etHomePage.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		EditText etAddress = (EditText)findViewById(R.id.et_address);
		etAddress.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		EditText etRemark  = (EditText)findViewById(R.id.et_remark);
		etRemark.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		
		TextView tvName = (TextView)findViewById(R.id.tv_name);
		tvName.setVisibility(visiable ? View.INVISIBLE : View.VISIBLE);
		TextView tvMobile = (TextView)findViewById(R.id.tv_mobile);
		tvMobile.setVisibility(visiable ? View.INVISIBLE : View.VISIBLE);
		TextView tvTel = (TextView)findViewById(R.id.tv_tel);
		tvTel.setVisibility(visiable ? View.INVISIBLE : View.VISIBLE);
		TextView tvQq = (TextView)findViewById(R.id.tv_qq);
		tvQq.setVisibility(visiable ? View.INVISIBLE : View.VISIBLE);
		TextView tvMsn = (TextView)findViewById(R.id.tv_msn);
		tvMsn.setVisibility(visiable ? View.INVISIBLE : View.VISIBLE);
		TextView tvEmail = (TextView)findViewById(R.id.tv_email);
		tvEmail.setVisibility(visiable ? View.INVISIBLE : View.VISIBLE);
		TextView tvHomePage = (TextView)findViewById(R.id.tv_home_page);
		tvHomePage.setVisibility(visiable ? View.INVISIBLE : View.VISIBLE);
		TextView tvAddress = (TextView)findViewById(R.id.tv_address);
		tvAddress.setVisibility(visiable ? View.INVISIBLE : View.VISIBLE);
		TextView tvRemark  = (TextView)findViewById(R.id.tv_remark);
		tvRemark.setVisibility(visiable ? View.INVISIBLE : View.VISIBLE);
		
		// The same button reads as delete while editing and as send SMS while viewing. onClick
		// picks the action by mEditMode, not by this label.
		Button sendMessageButton = (Button)findViewById(R.id.ib_send_message);
		sendMessageButton.setBackgroundResource(visiable ? R.drawable.btn_sp_nofollow: R.drawable.btn_sp_follow);
		sendMessageButton.setText(visiable ? R.string.studentinfo_del_person : R.string.studentinfo_send_sms);
		sendMessageButton.setTextColor(visiable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.sp_blue));
		
		// The call icons are skipped in add mode, where mPersonEntity may be null. Elsewhere an
		// icon shows only if its number is non-empty and the screen is not editing; for example,
		// an empty tel hides iv_tel_call even in view mode.
		if ( !mAdd )
		{
			ImageView mobile = (ImageView)findViewById(R.id.iv_mobile_call);
			if ( !StringUtil.isEmpty(mPersonEntity.getMobile()) && !visiable )
			{
				mobile.setVisibility(View.VISIBLE);
			}
			else
			{
				mobile.setVisibility(View.INVISIBLE);
			}
			ImageView tel = (ImageView)findViewById(R.id.iv_tel_call);
			if ( !StringUtil.isEmpty(mPersonEntity.getTel()) && !visiable )
			{
				tel.setVisibility(View.VISIBLE);
			}
			else
			{
				tel.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/***
	 * 添加联系人
	 */
	private void addPerson ()
	{
		// The checks run in order: name non-empty, mobile non-empty, then mobile format. The first
		// failure shows a toast and returns before showLoadingView, so no request is sent.
		EditText etName = (EditText)findViewById(R.id.et_name);
		String name = etName.getText().toString().trim();
		if ( StringUtil.isEmpty(name) )
		{
			NormalUtil.showToast(mBaseActivity, R.string.person_info_name_prompt);
			return;
		}
		
		EditText etMobile = (EditText)findViewById(R.id.et_mobile);
		String mobile = etMobile.getText().toString().trim();
		if ( StringUtil.isEmpty(mobile) )
		{
			NormalUtil.showToast(mBaseActivity, R.string.person_info_mobile_prompt);
			return;
		}
		else
		{
			boolean isMobile = true;
			
			isMobile = StringUtil.isMobilPhoneNumber(this, mobile);
			if (!isMobile)
			{
				NormalUtil.showToast(mBaseActivity, R.string.phone_error);
				return;
			}
		}
		// The remaining fields are optional and are sent trimmed, possibly as empty strings.
		EditText etTel = (EditText)findViewById(R.id.et_tel);
		String tel = etTel.getText().toString().trim();		
		EditText etQq = (EditText)findViewById(R.id.et_qq);
		String qq = etQq.getText().toString().trim();
		EditText etMsn = (EditText)findViewById(R.id.et_msn);
		String msn = etMsn.getText().toString().trim();
		EditText etEmail = (EditText)findViewById(R.id.et_email);
		String email = etEmail.getText().toString().trim();
		EditText etHomePage = (EditText)findViewById(R.id.et_home_page);
		String homePage = etHomePage.getText().toString().trim();
		EditText etAddress = (EditText)findViewById(R.id.et_address);
		String address = etAddress.getText().toString().trim();
		EditText etRemark  = (EditText)findViewById(R.id.et_remark);
		String remark = etRemark.getText().toString().trim();
		
		// The loading view shown here is dismissed in the AddPersonResponse branch of
		// broadcastHttp, whatever the outcome.
		showLoadingView();
		AddPersonRequest request = new AddPersonRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), name, mobile, tel, qq, msn, email, homePage, address, remark);
		AddPersonResponse response = new AddPersonResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * 显示删除联系人窗口
	 */
	private void showDeletePersonDialog ()
	{
		// deletePerson runs only on the positive button. The negative button has a null listener,
		// so it just closes the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				deletePerson();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.person_info_delete_prompt);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}
	
	/**
	 * 删除联系人
	 */
	private void deletePerson ()
	{
		showLoadingView();
		
		// The delete request names the contact by the ID of mPersonEntity, the last saved copy.
		DeletePersonRequest request = new DeletePersonRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mPersonEntity.getID());
		DeletePersonResponse response = new DeletePersonResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * 改变联系人的信息
	 */
	private void editPerson ()
	{
		// This uses the same validation and early returns as addPerson, so bad input leaves the
		// screen in edit mode with nothing sent.
		EditText etName = (EditText)findViewById(R.id.et_name);
		String name = etName.getText().toString().trim();
		if ( StringUtil.isEmpty(name) )
		{
			NormalUtil.showToast(mBaseActivity, R.string.person_info_name_prompt);
			return;
		}
		
		EditText etMobile = (EditText)findViewById(R.id.et_mobile);
		String mobile = etMobile.getText().toString().trim();
		if ( StringUtil.isEmpty(mobile) )
		{
			NormalUtil.showToast(mBaseActivity, R.string.person_info_mobile_prompt);
			return;
		}
		else
		{
			boolean isMobile = true;
			
			isMobile = StringUtil.isMobilPhoneNumber(this, mobile);
			if (!isMobile)
			{
				NormalUtil.showToast(mBaseActivity, R.string.phone_error);
				return;
			}
		}
		EditText etTel = (EditText)findViewById(R.id.et_tel);
		String tel = etTel.getText().toString().trim();		
		EditText etQq = (EditText)findViewById(R.id.et_qq);
		String qq = etQq.getText().toString().trim();
		EditText etMsn = (EditText)findViewById(R.id.et_msn);
		String msn = etMsn.getText().toString().trim();
		EditText etEmail = (EditText)findViewById(R.id.et_email);
		String email = etEmail.getText().toString().trim();
		EditText etHomePage = (EditText)findViewById(R.id.et_home_page);
		String homePage = etHomePage.getText().toString().trim();
		EditText etAddress = (EditText)findViewById(R.id.et_address);
		String address = etAddress.getText().toString().trim();
		EditText etRemark  = (EditText)findViewById(R.id.et_remark);
		String remark = etRemark.getText().toString().trim();
		
		showLoadingView();
		// The request carries the existing contact's ID together with the new field values.
		ChangePersonRequest request = new ChangePersonRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mPersonEntity.getID(), name, mobile, tel, qq, msn, email, homePage, address, remark);
		// This builds the updated contact: ID, SN, user ID, creation data and org code are copied
		// from the old copy, and the rest comes from the form. It travels with the response, so
		// mPersonEntity is replaced only after the server reports success.
		PersonEntity entity = new PersonEntity();
		entity.setID(mPersonEntity.getID());
		entity.setSN(mPersonEntity.getSN());
		entity.setUserID(mPersonEntity.getUserID());
		entity.setCreateData(mPersonEntity.getCreateData());
		entity.setOrgCode(mPersonEntity.getOrgCode());
		entity.setRealName(name);
		entity.setMobile(mobile);
		entity.setTel(tel);
		entity.setQQ(qq);
		entity.setMSN(msn);
		entity.setEmail(email);
		entity.setHomepage(homePage);
		entity.setAddress(address);
		entity.setMemo(remark);
		ChangePersonResponse response = new ChangePersonResponse(entity);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * 事件监听器
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch ( v.getId() )
			{
			case R.id.btn_back :
			{
				finish();
			}break;
			case R.id.btn_complete:
			{
				// The complete button has three paths. In add mode it calls addPerson; in edit
				// mode it calls editPerson and stays in edit mode until success; in view mode it
				// switches to edit mode locally and sends no request.
				if ( mAdd )
				{
					addPerson();
				}
				else
				{
					if ( mEditMode )
					{
						editPerson();
					}
					else
					{
						mEditMode = true;
						setEditTextVisibale(true);
						
						// The cast to TextView works because a Button is a TextView.
						TextView tv = (TextView)findViewById(R.id.btn_complete);
						tv.setText(R.string.complete);
					}
				}
			} break;
			case R.id.iv_mobile_call:
			{
				// The number comes from mPersonEntity, the last saved value, not from unsaved text
				// in the EditText.
				String mobile =  mPersonEntity.getMobile();
				//调用系统电话
				ComponentInteractive.launchPhone(mBaseActivity, mobile);
			}break;
			case R.id.iv_tel_call:
			{
				String tel =  mPersonEntity.getTel();
				//调用系统电话
				ComponentInteractive.launchPhone(mBaseActivity, tel);
			}break;
			case R.id.ib_send_message:
			{
				// While viewing, this opens the message screen addressed to this contact; while
				// editing, the same button asks to delete the contact.
				if ( !mEditMode )
				{
					SendEntity sendEntity = new SendEntity();
					// The SN comes from the EXTRA_PERSON_SN extra, not from the entity, while the
					// name comes from mPersonEntity.
					sendEntity.setSNs(mSn);
					sendEntity.setNames(mPersonEntity.getRealName());
					Intent intent = new Intent(mBaseActivity, SendMessageActivity.class);
					intent.putExtra("extra_sends", sendEntity);
					
					startActivity(intent);
				}			
				else
				{
					showDeletePersonDialog();
				}				
			}break;
			}
		}
	};

	@Override
	protected void broadcastHttp (HttpResponse response)
	{
		// Every branch follows the same pattern. TaskError NONE means the request completed, and
		// then code 0 is success while any other code shows the server's errReason. Any other task
		// error shows its message, and dismissLoadingView runs in all three cases.
		if ( response instanceof AddPersonResponse )
		{
			if ( response.getTaskError() == AsyncTask.TaskError.NONE )
			{
				BaseEntity entity = response.getBaseEntity();
				if ( entity.getCode() == 0 )
				{
					NormalUtil.showToast(mBaseActivity, R.string.person_info_add_success);
					// After a successful add, the activity closes and returns to the previous
					// screen.
					finish();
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
		else if ( response instanceof DeletePersonResponse )
		{
			if ( response.getTaskError() == AsyncTask.TaskError.NONE )
			{
				BaseEntity entity = response.getBaseEntity();
				if ( entity.getCode() == 0 )
				{
					NormalUtil.showToast(mBaseActivity, R.string.person_info_delete_success);
					// The contact no longer exists, so the screen closes instead of refreshing.
					finish();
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
		else if ( response instanceof ChangePersonResponse )
		{
			if ( response.getTaskError() == AsyncTask.TaskError.NONE )
			{
				BaseEntity entity = response.getBaseEntity();
				if ( entity.getCode() == 0 )
				{
					NormalUtil.showToast(mBaseActivity, R.string.person_info_change_success);
					ChangePersonResponse changePersonResponse = (ChangePersonResponse)response;
					// mPersonEntity must be assigned before refreshViews and setEditTextVisibale,
					// because both read it. The call icons are then judged against the newly saved
					// numbers, for example one shown for a mobile that was just filled in.
					mPersonEntity = changePersonResponse.getPersonEntity();
					refreshViews();
					
					setEditTextVisibale(false);
					mEditMode = false;
					
					Button btn = (Button)findViewById(R.id.btn_complete);
					btn.setText(R.string.edit);
				}
				else
				{
					// On a server error, the screen stays in edit mode and keeps the user's input,
					// so they can retry.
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
