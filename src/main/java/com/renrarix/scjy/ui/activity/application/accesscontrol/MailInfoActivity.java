/*
 * Shows one parcel record passed in by the launching intent and lets the user confirm that it was
 * collected. onCreate runs initDatas, which reads the intent extras and may send a mark-as-read
 * request, and then initViews, which fills in the date, the pickup state and the photo from that
 * entity. The collect buttons call requestExpressConfirm with a type code, and the server's answer
 * comes back through broadcastHttp. broadcastHttp shows a toast and, on success, closes the
 * screen.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.ExpressEntity;
import com.renrarix.scjy.http.request.accesscontrol.ExpressConfirmRequest;
import com.renrarix.scjy.http.request.accesscontrol.TeacherExpressIsReadRequest;
import com.renrarix.scjy.http.response.accesscontrol.ExpressConfirmResponse;
import com.renrarix.scjy.http.response.accesscontrol.TeacherExpressIsReadResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

/**
 * 邮件详细信息.
 * */
public class MailInfoActivity extends BaseActivity
{

    /** 传递邮件实体 */
    public static final String EXTRA_ENTITY = "extra_entity";
    /** 传递邮件类型,1家长，2老师 */
    public static final String EXTRA_EXPRESS_TYPE = "extra_express_type";
    /**
     * Replaced in initDatas by the entity from the intent, so this default instance is only read
     * before that point.
     */
    private ExpressEntity mExpress = new ExpressEntity();
    /**
     * Set from EXTRA_EXPRESS_TYPE and defaults to 1 when the extra is missing. It chooses the
     * unclaimed message and the type code that btn_get sends.
     */
    private int expressType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_info);
        
        // Must run before initViews, because initViews reads mExpress and expressType.
        initDatas();
        initViews();
    }
    
    private void initDatas()
    {
    	expressType = getIntent().getIntExtra(EXTRA_EXPRESS_TYPE, 1);
    	mExpress = (ExpressEntity) getIntent().getSerializableExtra(EXTRA_ENTITY);
    	// The read request is sent only when the teacher-read flag is 0. Any other value skips the
    	// network call.
    	if(mExpress.getTeacherIsRead() == 0){
    		requestTeacherExpressIsRead();
    	}
    }
    
    private void initViews()
    {
    	//返回
    	View v = findViewById(R.id.btn_back);
    	v.setOnClickListener(mOnClickListener);
    	//领取
    	v = findViewById(R.id.btn_get);
    	v.setOnClickListener(mOnClickListener);
    	//别人代领
    	v = findViewById(R.id.btn_get_other);
    	// The delegate pickup button is made visible and given a listener only for guard accounts.
    	// For other accounts it keeps its layout visibility and does nothing when tapped.
    	if(XxtUtil.isGuardAccount(mBaseActivity)){
    		v.setVisibility(View.VISIBLE);
    		v.setOnClickListener(mOnClickListener);
    	}
    	//快递日期
    	TextView tvDate = (TextView) findViewById(R.id.tv_date);
    	tvDate.setText(getString(R.string.ac_express_create_date, mExpress.getCreateDate()));
    	//状态
    	TextView tvMemo = (TextView) findViewById(R.id.tv_memo);
    	// State 0 means the parcel is still waiting: the message depends on expressType, and the
    	// ll_express block is revealed. Any other state shows the confirm time and who collected
    	// it.
    	if(mExpress.getExpressState() == 0){
    		if(expressType == 1){
    			tvMemo.setText(R.string.ac_express_un_get);
    		}else{
    			tvMemo.setText(R.string.ac_teacher_express_un_get);
    		}
    		findViewById(R.id.ll_express).setVisibility(View.VISIBLE);
    	}else{
    		TextView tvConfirmTime = (TextView) findViewById(R.id.tv_confirm_time);
    		tvConfirmTime.setVisibility(View.VISIBLE);
    		tvConfirmTime.setText(getString(R.string.ac_express_get_date,mExpress.getConfirmedTime()));
    		// This is the entity's own type string parsed as an int, not the activity's
    		// expressType field. 1 and 2 select fixed messages, and any other number shows the
    		// "other" text followed by the entity memo.
    		if (Integer.parseInt(mExpress.getExpressType()) == 1) {
				tvMemo.setText(R.string.ac_express_get_teacher);
			}
    		else if(Integer.parseInt(mExpress.getExpressType()) == 2){
    			tvMemo.setText(R.string.ac_express_get_guard);
    		}
    		else{
    			tvMemo.setText(getString(R.string.ac_express_get_other)+"："+mExpress.getMemo());
    		}
    	}
    	
    	DynamicImageView div = (DynamicImageView) findViewById(R.id.div_photo);
        // Width and height are both the screen width, so the thumbnail is a square as wide as the
        // screen.
        div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
        div.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
        div.setOnClickListener(mOnClickListener);
        div.setBackgroundResource(R.drawable.bg_album);
        div.setImageType(ImageTask.ImageType.ROUND);
        mBaseActivity.addBroadcastView(div);
        
        // The same URL is rebuilt in the div_photo click handler for the full-size viewer.
        String imageUrl = XxtUtil.getGZImageUrl(mBaseActivity, mExpress.getPhotoPaths(), 33, false);
        div.requestImage(imageUrl);
    }
    
    private void requestExpressConfirm(int type ,String memo)
    {
    	// The loading view stays up until broadcastHttp handles the matching
    	// ExpressConfirmResponse.
    	showLoadingView();
        ExpressConfirmRequest request = new ExpressConfirmRequest(BaseEntity.class, 
                GlobalManager.getToken(mBaseActivity),mExpress.getExpressID(),type,memo);
        ExpressConfirmResponse response = new ExpressConfirmResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }
    /**快递邮件处理**/
    private void requestTeacherExpressIsRead()
    {
        // Unlike the confirm request, this one shows no loading view, and broadcastHttp does not
        // act on its response, so the user sees nothing of its result.
        TeacherExpressIsReadRequest request = new TeacherExpressIsReadRequest(BaseEntity.class, 
                GlobalManager.getToken(mBaseActivity),mExpress.getExpressID());
        TeacherExpressIsReadResponse response = new TeacherExpressIsReadResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.div_photo:
                {
                    String imageUrl = XxtUtil.getGZImageUrl(mBaseActivity, mExpress.getPhotoPaths(), 33, false);
                    Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
                    intent.putExtra("extra_urls", imageUrl);
                    intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
                    mBaseActivity.startActivity(intent);
                    break;
                }
                case R.id.btn_get:
                	// Maps the activity type to the confirm code: 1 sends 2, and any other value
                	// (such as 2) sends 1. Code 3 is sent only from the delegate dialog.
                	if(expressType == 1){
                		requestExpressConfirm(2,"");
                	}
                	else{
                		requestExpressConfirm(1,"");
                	}
                    break;
                case R.id.btn_get_other:
                	
                	final AlertDialog dialog = new AlertDialog.Builder(mBaseActivity).create();
            		dialog.setCancelable(false);
            		//修改AlertDialog的默认键盘显示修改
            		final EditText et2 = new EditText(mBaseActivity);
            		dialog.setView(et2);
            		dialog.show();
            		Window window = dialog.getWindow();
            		window.setBackgroundDrawableResource(R.color.transparent);
            		// The custom layout replaces the dialog content after show(), so the text that
            		// gets sent is read from et_message in this layout, not from the EditText
            		// passed to setView.
            		window.setContentView(R.layout.util_prompt_alert_dialog);
            		TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
            		tvTitle.setText(R.string.prompt);
            		
            		final EditText et = (EditText) window.findViewById(R.id.et_message);
            		et.setHint(R.string.ac_express_get_other_hint);
            		Button btn_confirm = (Button) window.findViewById(R.id.btn_confirm);
            		btn_confirm.setText(R.string.confirm);
            		btn_confirm.setOnClickListener(new View.OnClickListener() {
            			
            			@Override
            			public void onClick(View arg0) {
            				// The dialog closes first, then type 3 is sent with the trimmed input.
            				// A blank entry goes out as an empty memo.
            				dialog.dismiss();
            				requestExpressConfirm(3,et.getText().toString().trim());
            			}
            		});
                    Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
        				
            			@Override
            			public void onClick(View arg0) {
            				dialog.dismiss();
            			}
            		});
                    break;
                    
            }
        }
    };

    /**
     * 解析数据
     */
    @Override
    protected void broadcastHttp(HttpResponse response)
    {
    	// Only confirm responses are handled here. Any other response type falls through with no
    	// effect.
    	if(response instanceof ExpressConfirmResponse){
    		
    		if(response.getTaskError() == AsyncTask.TaskError.NONE){
    			
                BaseEntity entity = response.getBaseEntity();
                // Code 0 means success: a toast is shown and the screen closes. Any other code
                // shows the server's errReason.
                if(entity.getCode() == 0){
                	NormalUtil.showToast(mBaseActivity, R.string.ac_apply_treated_successed);
                	finish();
                }else{
                	NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
    		}else{
    			// Transport-level errors show the task's own error message instead of reading the
    			// entity.
    			NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
    		}
    		// Runs for every confirm outcome (success, server error or task error), matching the
    		// showLoadingView call in requestExpressConfirm.
    		dismissLoadingView();
    		return;
    	}
    }
}
