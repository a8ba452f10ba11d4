/*
 * Shows a student's profile (avatar, name, school office phone, up to three related contacts) and
 * lets the user call those numbers, open the full avatar, start a message, or toggle a per-student
 * "no remind" setting. The student comes either as a serialized PersonEntity extra or, if that is
 * absent, from a network request keyed by the SN extra whose reply arrives in broadcastHttp. Both
 * paths end in refreshViews, which fills every view from mPersonEntity. Until that entity exists,
 * each click handler except back checks for null and does nothing.
 */
package com.renrarix.scjy.ui.activity.addressbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.message.MessageNoRemindSet;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.RelationEntity;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.http.request.GetPersonInfoRequest;
import com.renrarix.scjy.http.response.GetPersonInfoResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.message.SendMessageActivity;
import com.renrarix.scjy.util.android.ComponentInteractive;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

/*
 * 学生信息界面
 */
public class StudentInfoActivity extends BaseActivity
{
	
	/** 启动参数： 学生信息 */
	public static final String EXTRA_STUDENT_INFO = "extra_student_info";
	
	/** 启动参数： 学生编号 */
	public static final String EXTRA_SN = "extra_sn";
	
	/** 启动参数： 是否是类型为发短信 */
	public static final String EXTRA_TYPR_SEND_SMS = "extra_type_send_sms";
    /**
     * Read from the intent in initDatas; when true the send-SMS button is hidden.
     */
    private boolean mIsTypeSendSms;
	
	/**
	 * Null between a request being sent and a successful reply; every use from a click must check
	 * it first.
	 */
	private PersonEntity mPersonEntity;
	private String mSN;


	/**
	 * initDatas runs before initViews, so refreshViews may already have filled the views before
	 * their listeners are attached.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.activity_student_info );

		initDatas();
		initViews();
	}
	
	
	/**
	 * 初始化数据
	 */
	private void initDatas( )
	{
		mPersonEntity = (PersonEntity)getIntent( ).getSerializableExtra( EXTRA_STUDENT_INFO );
		mSN           = getIntent( ).getStringExtra( EXTRA_SN );
		mIsTypeSendSms = getIntent( ).getBooleanExtra( EXTRA_TYPR_SEND_SMS, false );
		// Without a passed entity the screen stays unfilled until broadcastHttp receives the
		// GetPersonInfoResponse.
		if ( mPersonEntity == null ) {
			requestPersonInfo( mSN );
		} else {
			refreshViews( );
		}
	}
	
	
	/**
	 * 初始化视图
	 */
	private void initViews( )
	{
		View v = findViewById( R.id.btn_back );
		v.setOnClickListener( mOnClickListener );
		
		v = findViewById( R.id.iv_office_tel );
		v.setOnClickListener( mOnClickListener );
		
		//第一个用户
		v = findViewById( R.id.iv_user1_call );
		v.setOnClickListener( mOnClickListener );
		
		//第二个用户
		v = findViewById( R.id.iv_user2_call );
		v.setOnClickListener( mOnClickListener );
		
		//第三个用户
		v = findViewById( R.id.iv_user3_call );
		v.setOnClickListener( mOnClickListener );
		
		//用户头像
		v = findViewById( R.id.div_user_logo );
		v.setOnClickListener( mOnClickListener );
		
		v = findViewById( R.id.ib_send_sms );
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
		v.setVisibility( mIsTypeSendSms ? View.INVISIBLE : View.VISIBLE );
		v.setOnClickListener( mOnClickListener );
		
        CheckBox cbSms = (CheckBox)findViewById( R.id.cb_sms_noremind );
        cbSms.setOnClickListener( mOnClickListener );
	}
	
	/**
	 * 刷新视图
	 */
	private void refreshViews( )
	{
		View v;
		
		refreshUserHead( );
		refreshUsername( );
		refreshOfficeTel( );
		
		
		// The missing break statements are deliberate. With size 2, control enters case 2, fills
		// row 2, then falls into case 1 and fills row 1. Row 3's call icon keeps its layout
		// visibility. Each row reads its relation by index, so size must cover the indexes used.
		int size = mPersonEntity.getRelations( ).size( );
		// 有意贯穿：显示前 size 个联系人
		switch (size) {
		case 3:
			refreshUser( R.id.rl_user3, 2 );
			v = findViewById( R.id.iv_user3_call );
			v.setVisibility( View.VISIBLE );
		case 2:
			refreshUser( R.id.rl_user2, 1 );
			v = findViewById( R.id.iv_user2_call );
			v.setVisibility( View.VISIBLE );
		case 1:
			refreshUser( R.id.rl_user1, 0 );
			v = findViewById( R.id.iv_user1_call );
			v.setVisibility( View.VISIBLE );
			break;
		}
		
		refreshMessageNoRemind( );
	}
	
	
	/**
	 * 刷新不显示提醒
	 */
	private void refreshMessageNoRemind( )
	{
        CheckBox cbSms = (CheckBox)findViewById( R.id.cb_sms_noremind );
        // The checkbox shows whether this SN is currently stored in MessageNoRemindSet, not the
        // last tap.
        cbSms.setChecked( MessageNoRemindSet.isExist( mBaseActivity, mPersonEntity.getSN( ) ) );
	}
	
	/**
	 * 刷新学校的办公电话
	 */
	private void refreshOfficeTel( )
	{
		View v = findViewById( R.id.rl_user );
		// An empty phone number hides the whole office-phone row.
		v.setVisibility( StringUtil.isEmpty( mPersonEntity.getTel( ) ) ? View.GONE : View.VISIBLE );
		
		TextView tv = (TextView)findViewById( R.id.tv_office_tel );
		tv.setText( mPersonEntity.getTel( ) );
	}
	
	/**
	 * 刷新用户头像
	 */
	private void refreshUserHead( )
	{
        DynamicImageView div = (DynamicImageView)findViewById( R.id.div_user_logo );
        
        // The default avatar is set as the background, so it shows until the requested image loads
        // or if loading fails.
        int resId = XxtUtil.getDefaultAvatarResid( mBaseActivity, mPersonEntity.getSN( ) );
        div.setBackgroundResource( resId );
        
        // Passes true here, while the avatar click passes false to get the URL it hands to
        // ViewImageActivity.
        String url = XxtUtil.getAvatarUrl( this, mPersonEntity.getSN( ), true );
		
        addBroadcastView( div );
        
        div.setReload( true );
        div.setImageType( ImageTask.ImageType.CIRCLE );
        div.requestImage( url );
	}
	
	/**
	 * 刷新用户名
	 */
	private void refreshUsername( )
	{
		TextView tv = (TextView)findViewById( R.id.tv_name );
		tv.setText( mPersonEntity.getRealName( ) );
	}

	/**
	 * 刷新用户信息
	 * 
	 * @param parentResId
	 * @param index
	 */
	private void refreshUser( int parentResId, int index )
	{
		// Expects the relations list to hold an entry at index, which refreshViews ensures through
		// the list size.
		RelationEntity relation = mPersonEntity.getRelations( ).get( index );
		RelativeLayout parent = (RelativeLayout)findViewById( parentResId );
		//设置标题
		TextView tv = (TextView)parent.getChildAt( 0 );
		
		// The SN must have at least seven characters after trimming, or substring throws.
		// Characters 5 and 6 are compared with "01". For example, an SN whose sixth and seventh
		// characters are "01" gets the fixed phone label instead of the relation header.
		String sn = mPersonEntity.getSN( ).trim( );
		sn = sn.substring(  5, 7 );
		if ( "01".equals( sn ) ) {
			tv.setText( R.string.studentinfo_phone );
		} else {
			tv.setText( relation.getHeader( ) );
		}
		
		//电话号码
		tv = (TextView)parent.getChildAt( 1 );
		String phoneNumber = relation.getMobile( );
		// The masked form is only for display; the call buttons read the unmasked mobile from the
		// entity again.
		phoneNumber = XxtUtil.getHidePhoneNumber( phoneNumber );
		tv.setText( phoneNumber );
	}
	
	/**
	 * 请求个人信息
	 * 
	 * @param sn
	 */
	private void requestPersonInfo( String sn )
	{
		// The loading view stays until broadcastHttp gets a GetPersonInfoResponse, whether it
		// succeeds or fails.
		showLoadingView();
		
		//第一步：构造请求对象
		GetPersonInfoRequest request = new GetPersonInfoRequest(
				PersonEntity.class, GlobalManager.getToken( mBaseActivity ), sn );
		//第二步： 构造返回对象
		GetPersonInfoResponse response = new GetPersonInfoResponse( );
		//第三步：进行网络请求操作
		HttpManager.startRequest( mBaseActivity, request, response );
	}
	

	/**
	 * 广播网络请求响应
	 * 
	 * @param response
	 */
	@Override
	protected void broadcastHttp( HttpResponse response )
	{
		// Other response types reaching this activity are ignored and leave the loading view
		// alone.
		if ( response instanceof GetPersonInfoResponse ) {
			if ( response.getTaskError( ) == AsyncTask.TaskError.NONE ) {
				BaseEntity entity = response.getBaseEntity( );
				// A non-zero code is treated as a server-side refusal and its reason is shown, so
				// mPersonEntity stays null.
				if ( entity.getCode( ) == 0 ) {
					mPersonEntity = (PersonEntity)entity;
					refreshViews( );
				} else {
					NormalUtil.showToast( mBaseActivity, entity.getErrReason( ) );
				}
			} else {
				NormalUtil.showToast( mBaseActivity, response.getTaskErrorMessage( ) );
			}
			
			dismissLoadingView( );
		}
	}

	
	private void showNoRemindDialog( )
	{
		// Only the positive button stores the setting. Cancel does nothing, so the checkbox stays
		// as refreshMessageNoRemind last set it.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener( )
		{
			
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				MessageNoRemindSet.insertMessageNoRemind( mBaseActivity, mPersonEntity.getSN( ) );
				refreshMessageNoRemind( );
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		
		builder.setTitle( R.string.prompt );
		builder.setMessage( R.string.studentinfo_noremind_dialog_msg );
		builder.setPositiveButton( R.string.confirm, listener );
		builder.setNegativeButton( R.string.cancel, null );
		
		AlertDialog dialog = builder.create( );
		dialog.show( );
	}
	
	
	/**
	 * 视图点击事件监听器 
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener( )
	{
		@Override
		public void onClick( View v )
		{
			switch( v.getId( ) ) {
			case R.id.btn_back:
				finish( );
				break;
				
			// The CheckBox has already toggled when onClick runs.
			case R.id.cb_sms_noremind:
				if ( mPersonEntity != null ) {
					CheckBox cbSms = (CheckBox)findViewById( R.id.cb_sms_noremind );
					boolean isChecked = cbSms.isChecked( );
					
					if ( isChecked ) {
						showNoRemindDialog( );
					} else {
						MessageNoRemindSet.deleteMessageNoRemind( mBaseActivity, mPersonEntity.getSN( ) );
					}
					// This runs right after the dialog is shown. The SN is not stored yet, so the
					// box reverts to unchecked. It becomes checked only when the dialog's confirm
					// inserts the SN and refreshes again.
					refreshMessageNoRemind( );
				}
				break;
			
			case R.id.div_user_logo:
				if ( mPersonEntity != null ) {
	        		// Unlike the header image, nothing here is added as a broadcast view; the
	        		// viewer activity gets the URL and fallback resource as extras.
	        		String url = XxtUtil.getAvatarUrl( mBaseActivity, mPersonEntity.getSN( ), false );
	        		int resId = XxtUtil.getDefaultAvatarResid( mBaseActivity, mPersonEntity.getSN( ) );
	        		
	        		Intent intent = new Intent( mBaseActivity, ViewImageActivity.class );
	        		intent.putExtra( "extra_urls", url );
	        		intent.putExtra( "extra_default_resid", resId );
	        		intent.putExtra( "extra_reload", true );
	        		
	        		mBaseActivity.startActivity( intent );
				}
				break;
				
			case R.id.iv_office_tel:
				if ( mPersonEntity == null ) break;
				String officeTel = mPersonEntity.getTel();
				ComponentInteractive.launchPhone( mBaseActivity, officeTel );
				break;
				
			case R.id.iv_user1_call:
				if ( mPersonEntity == null ) break;
				// The call icons only become visible when refreshViews finds a matching relation,
				// so the index exists once the icon can be tapped.
				String mobile = mPersonEntity.getRelations( ).get( 0 ).getMobile( );
				ComponentInteractive.launchPhone( mBaseActivity, mobile );
				break;
				
			case R.id.iv_user2_call:
				if ( mPersonEntity == null ) break;
				mobile = mPersonEntity.getRelations( ).get( 1 ).getMobile( );
				ComponentInteractive.launchPhone( mBaseActivity, mobile );
				break;
				
			case R.id.iv_user3_call:
				if ( mPersonEntity == null ) break;
				mobile = mPersonEntity.getRelations( ).get( 2 ).getMobile( );
				ComponentInteractive.launchPhone( mBaseActivity, mobile );
				break;
				
			// Sends to this one student, using its SN and real name as the recipient lists.
			case R.id.ib_send_sms:
				if ( mPersonEntity == null ) break;
				SendEntity sendEntity = new SendEntity( );
				sendEntity.setSNs( mPersonEntity.getSN( ) );
				sendEntity.setNames( mPersonEntity.getRealName( ) );
				
				Intent intent = new Intent( mBaseActivity, SendMessageActivity.class );
				intent.putExtra( "extra_sends", sendEntity );
				startActivity( intent );
				break;
			}
		}
	};
	
}
