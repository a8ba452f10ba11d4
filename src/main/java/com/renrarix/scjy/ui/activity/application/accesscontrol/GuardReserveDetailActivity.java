/*
 * Shows one visit application fetched by the id passed in the intent, and lets the user dial the
 * parent, confirm entry, confirm leaving or send a print text. onCreate reads the id and starts
 * the info request. broadcastHttp stores the returned entity in mApplyInfo and calls refreshViews,
 * which fills the labels and reveals the entry or leave button according to the apply state. Both
 * confirm requests reuse the loaded entity's apply id and close the screen when the server answers
 * code 0. The print handler rebuilds its text from the shown labels plus mApplyInfo. When no
 * Bluetooth printer is saved, it offers to open BluetoothPrintActivity instead.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.scjy.http.request.accesscontrol.ConfirmApplyEnterRequest;
import com.renrarix.scjy.http.request.accesscontrol.ConfirmApplyLeaveRequest;
import com.renrarix.scjy.http.request.accesscontrol.GetApplyInfoRequest;
import com.renrarix.scjy.http.response.accesscontrol.ConfirmApplyEnterResponse;
import com.renrarix.scjy.http.response.accesscontrol.ConfirmApplyLeaveResponse;
import com.renrarix.scjy.http.response.accesscontrol.GetApplyInfoResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.android.ComponentInteractive;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.BluetoothPrintActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

public class GuardReserveDetailActivity extends BaseActivity
{
	/**
	 * Intent key for the apply id, read as a long; when the extra is absent the id becomes 0.
	 */
	public static final String EXTRA_ENTITY = "extra_entity";

	private long mID;
	/**
	 * Starts as an empty entity so the click handlers have an object to read before any response
	 * arrives; it is replaced only by a response whose code is 0.
	 */
	private ApplyInfoEntity mApplyInfo = new ApplyInfoEntity();
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_guard_reserve_detail );

		// initDatas only starts an asynchronous request, so the labels stay as laid out until
		// refreshViews runs from broadcastHttp.
		initDatas();
		initViews();
	}

	private void initDatas()
	{
		mID = getIntent().getLongExtra( EXTRA_ENTITY , 0 );
		requestGetApplyInfo();
	}

	private void initViews()
	{
		// btn_in and btn_out are not wired here; refreshViews attaches the same listener to them
		// once data has loaded.
		View v = findViewById( R.id.btn_back );
		v.setOnClickListener( mOnClickListener );
		v = findViewById( R.id.iv_stu_phone );
		v.setOnClickListener( mOnClickListener );
		v = findViewById( R.id.btn_print );
		v.setOnClickListener( mOnClickListener );
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		public void onClick( final View v )
		{
			Intent intent = null;
			String time = null;
			String date = null;
			String phone = "";
			String temph = null;
			switch( v.getId() )
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.iv_stu_phone:
					// The number comes from the displayed label, which holds the list refreshViews
					// formatted, not from the raw field; the text after the full-width colon is
					// taken, so a label "X：A,B" gives "A,B" and only "A" is dialled.
					TextView tv = (TextView)findViewById( R.id.tv_stu_phone );
					if( !StringUtil.isEmpty( mApplyInfo.getParentMobile() ) )
					{
						phone = tv.getText().toString().trim().split( "：" )[1];
					}
					if( !StringUtil.isEmpty( phone ) )
					{
						ComponentInteractive.launchPhone( mBaseActivity , phone.split( "," )[0] );
					}
					break;
				case R.id.btn_in:
					requestConfirmApplyEnter();
					break;
				case R.id.btn_out:
					requestConfirmApplyLeave();
					break;
				case R.id.btn_print:
					
					// The date is the segment right after the first full-width colon. The time
					// takes the last segment, which works whether tv_time holds the bare range
					// written for state 0 or a labelled text.
					TextView tv1 = (TextView)findViewById( R.id.tv_stu_date );
					TextView tv2 = (TextView)findViewById( R.id.tv_time );
					date = tv1.getText().toString().trim().split( "：" )[1];
					String[] times = tv2.getText().toString().trim().split( "：" );
					time = times[times.length - 1];
					TextView tv3 = (TextView)findViewById( R.id.tv_stu_phone );
					if( !StringUtil.isEmpty( mApplyInfo.getParentMobile() ) )
					{
						phone = tv3.getText().toString().trim().split( "：" )[1];
					}
					// Builds semicolon-separated "label：value" pairs with no semicolon after the
					// last one; a null getter value is appended as the text "null".
					StringBuilder sb = new StringBuilder();
					sb.append( "学生班级：" ).append( mApplyInfo.getGrade() ).append( ";" );
					sb.append( "学生姓名：" ).append( mApplyInfo.getPersonName() ).append( ";" );
					sb.append( "家长手机：" ).append( phone ).append( ";" );
					sb.append( "预约时间：" ).append( date ).append( " " ).append( time ).append( ";" );
					sb.append( "事由：" ).append( mApplyInfo.getReason() ).append( ";" );
					sb.append( "进校时间：" ).append( mApplyInfo.getEnterTime() ).append( ";" );
					sb.append( "预约教师：" ).append( mApplyInfo.getTeacherName() );
					temph = sb.toString();
					// An empty saved printer value means none has been chosen, so the prompt is
					// shown and nothing is sent; otherwise the text travels in a broadcast built
					// from action code 25 under the "extra_object" key.
					if( StringUtil.isEmpty( ShareManager.getBlueToothPrint( mBaseActivity , "" ) ) )
					{
						showPromptDialog();
					}
					else
					{
						intent = new Intent( BroadcastManager.getFullAction( mBaseActivity , 25 ) );
						intent.putExtra( "extra_object" , temph );
						mBaseActivity.sendBroadcast( intent );
					}
					
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Fills every view from mApplyInfo and runs after each successful info response.
	 */
	private void refreshViews()
	{
		int id = XxtUtil.getDefaultAvatarResid( mBaseActivity , mApplyInfo.getPersonSN() );
		DynamicImageView div = (DynamicImageView)findViewById( R.id.div_avatar );
		// The default avatar is set as the background so something shows beneath the circular
		// image while it loads or if it fails.
		div.setBackgroundResource( id );
		String urlAvatar = XxtUtil.getAvatarUrl( mBaseActivity , mApplyInfo.getPersonSN() ,
				true );
		addBroadcastView( div );
		div.setImageType( ImageTask.ImageType.CIRCLE );
		div.requestImage( urlAvatar );
		TextView tv = (TextView)findViewById( R.id.tv_name );
		tv.setText( mApplyInfo.getPersonName() );
		tv = (TextView)findViewById( R.id.tv_class );
		tv.setText( getString( R.string.ac_apply_class , mApplyInfo.getGrade() ) );
		tv = (TextView)findViewById( R.id.tv_teacher_name );
		tv.setText( getString( R.string.ac_apply_teacher_name , mApplyInfo.getTeacherName() ) );
		tv = (TextView)findViewById( R.id.tv_stu_note );
		tv.setText( getString( R.string.ac_apply_note , mApplyInfo.getReason() ) );
		tv = (TextView)findViewById( R.id.tv_stu_phone );
		String phone = "";
		// The parent mobile field holds ";"-separated entries, and each entry may carry further
		// ","-separated parts. Only the first part of each entry is kept, and the parts are joined
		// with ",", so "A,x;B,y" becomes "A,B".
		String[] temps = mApplyInfo.getParentMobile().split( ";" );
		for( int index = 0; index < temps.length; index++ )
		{
			if( index == temps.length - 1 )
			{
				phone += temps[index].split( "," )[0];
			}
			else
			{
				phone += temps[index].split( "," )[0] + ",";
			}
		}

		tv.setText( getString( R.string.ac_apply_phone , phone ) );

		TextView tvState = (TextView)findViewById( R.id.tv_state );

		tv = (TextView)findViewById( R.id.tv_stu_date );
		// Only the text before the first space of the apply date is shown, so "D T" displays as
		// "D".
		tv
				.setText( getString( R.string.ac_apply_date ,
						mApplyInfo.getApplyDate().split( " " )[0] ) );
		
		// Listeners are set on every refresh. Visibility is only ever switched to VISIBLE here, so
		// the layout's defaults decide what the other states show.
		Button btnIn = (Button)findViewById( R.id.btn_in );
		btnIn.setOnClickListener( mOnClickListener );
		Button btnOut = (Button)findViewById( R.id.btn_out );
		btnOut.setOnClickListener( mOnClickListener );
		// States -1 and 2 only set the status text. State 0 shows the requested begin-end range,
		// and state 1 the confirmed range plus the entry button. State 3 adds the entry time and
		// the leave button, and state 4 shows the entry and leave times. Any other value leaves
		// the status view unchanged.
		switch( mApplyInfo.getApplyState() )
		{
			case -1:
				tvState.setText( R.string.ac_apply_cancel );
				break;
			case 0:
				tvState.setText( R.string.ac_title_not_finish );
				tv = (TextView)findViewById( R.id.tv_time );
				tv.setText( mApplyInfo.getBeginTime() + "-" + mApplyInfo.getEndTime() );
				break;
			case 1:
				tvState.setText( R.string.ac_t_apply_agree );
				tv = (TextView)findViewById( R.id.tv_time );
				tv.setText( getString( R.string.ac_apply_time , mApplyInfo.getConfirmedBeginTime()
						+ "-" + mApplyInfo.getConfirmedEndTime() ) );
				btnIn.setVisibility( View.VISIBLE );
				break;
			case 2:
				tvState.setText( R.string.ac_t_apply_refuse );
				break;
			case 3:
				tvState.setText( R.string.ac_apply_enter );
				tv = (TextView)findViewById( R.id.tv_time );
				tv.setText( getString( R.string.ac_apply_time , mApplyInfo.getConfirmedBeginTime()
						+ "-" + mApplyInfo.getConfirmedEndTime() ) );
				tv = (TextView)findViewById( R.id.tv_in_time );
				tv.setVisibility( View.VISIBLE );
				tv.setText( getString( R.string.ac_apply_time_in , mApplyInfo.getEnterTime() ) );
				btnOut.setVisibility( View.VISIBLE );
				break;
			case 4:
				tvState.setText( R.string.ac_apply_out );
				tv = (TextView)findViewById( R.id.tv_time );
				tv.setText( getString( R.string.ac_apply_time , mApplyInfo.getConfirmedBeginTime()
						+ "-" + mApplyInfo.getConfirmedEndTime() ) );
				tv = (TextView)findViewById( R.id.tv_in_time );
				tv.setVisibility( View.VISIBLE );
				tv.setText( getString( R.string.ac_apply_time_in , mApplyInfo.getEnterTime() ) );
				tv = (TextView)findViewById( R.id.tv_out_time );
				tv.setVisibility( View.VISIBLE );
				tv.setText( getString( R.string.ac_apply_time_out , mApplyInfo.getLeaveTime() ) );
				break;
		}
	}

	/**
	 * The loading view stays up until broadcastHttp receives the matching GetApplyInfoResponse.
	 */
	private void requestGetApplyInfo()
	{
		showLoadingView();

		GetApplyInfoRequest request = new GetApplyInfoRequest(
				ApplyInfoEntity.class , GlobalManager.getToken( mBaseActivity ) , mID );
		GetApplyInfoResponse response = new GetApplyInfoResponse();
		HttpManager.startRequest( mBaseActivity , request , response );
	}

	private void requestConfirmApplyEnter()
	{
		showLoadingView();

		// The apply id comes from the loaded entity rather than mID, so this is only meaningful
		// after a successful info response.
		ConfirmApplyEnterRequest request = new ConfirmApplyEnterRequest( BaseEntity.class ,
				GlobalManager.getToken( mBaseActivity ) , mApplyInfo.getApplyID() );
		ConfirmApplyEnterResponse response = new ConfirmApplyEnterResponse();
		HttpManager.startRequest( mBaseActivity , request , response );
	}

	private void requestConfirmApplyLeave()
	{
		showLoadingView();

		ConfirmApplyLeaveRequest request = new ConfirmApplyLeaveRequest( BaseEntity.class ,
				GlobalManager.getToken( mBaseActivity ) , mApplyInfo.getApplyID() );
		ConfirmApplyLeaveResponse response = new ConfirmApplyLeaveResponse();
		HttpManager.startRequest( mBaseActivity , request , response );
	}

	/**
	 * Responses are told apart by type. Code 0 means success; otherwise the server's reason is
	 * shown, and a task failure shows its error message. The loading view is dismissed on every
	 * outcome of both branches.
	 */
	@Override
	protected void broadcastHttp( HttpResponse response )
	{
		if( response instanceof GetApplyInfoResponse )
		{
			if( response.getTaskError() == AsyncTask.TaskError.NONE )
			{
				// The cast holds because the request was built with ApplyInfoEntity.class.
				ApplyInfoEntity entity = (ApplyInfoEntity)response.getBaseEntity();
				if( entity.getCode() == 0 )
				{
					mApplyInfo = entity;
					refreshViews();
				}
				else
				{
					NormalUtil.showToast( mBaseActivity , entity.getErrReason() );
				}
			}
			else
			{
				NormalUtil.showToast( mBaseActivity , response.getTaskErrorMessage() );
			}
			dismissLoadingView();

		}
		else if( response instanceof ConfirmApplyEnterResponse
				|| response instanceof ConfirmApplyLeaveResponse )
		{
			if( response.getTaskError() == AsyncTask.TaskError.NONE )
			{
				BaseEntity entity = response.getBaseEntity();
				if( entity.getCode() == 0 )
				{
					// A successful entry or leave confirmation closes the screen rather than
					// reloading it.
					finish();
				}
				else
				{
					NormalUtil.showToast( mBaseActivity , entity.getErrReason() );
				}
			}
			else
			{
				NormalUtil.showToast( mBaseActivity , response.getTaskErrorMessage() );
			}
			dismissLoadingView();
		}
	}
	
	/**
	 * 蓝牙连接对话框
	 */
	private void showPromptDialog()
	{
		// Confirming opens BluetoothPrintActivity; the print text is not carried over, so printing
		// needs another press once a printer is chosen.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog , int which )
			{
				Intent intent = new Intent( mBaseActivity , BluetoothPrintActivity.class );
				startActivity( intent );
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( R.string.msg_alert_title );
		builder.setMessage( R.string.bluetooth_empty );
		builder.setNegativeButton( R.string.cancel , null );
		builder.setPositiveButton( R.string.confirm , listener );
		builder.create().show();
	}
}
