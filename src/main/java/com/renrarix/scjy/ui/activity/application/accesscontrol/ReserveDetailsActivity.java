/*
 * Shows one access-control application passed in through the launching Intent and lets the user
 * cancel it. onCreate reads the entity before building views, because initViews reads mApplyInfo
 * throughout. The state value picks the icon, the status text, which time range is shown and
 * whether a QR code is drawn. Cancelling goes through a confirmation dialog. requestCancleApply
 * then starts an HTTP request whose result comes back in broadcastHttp, which closes the screen on
 * success and otherwise shows the error.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.scjy.http.request.accesscontrol.CancleApplyRequest;
import com.renrarix.scjy.http.response.accesscontrol.CancleApplyResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.xys.libzxing.zxing.encoding.EncodingUtils;

public class ReserveDetailsActivity extends BaseActivity{
    /**
     * 申请信息参数
     */
    public static final String EXTRA_ENTITY = "extra_entity";

    /**
     * 申请情况
     */
    private ApplyInfoEntity mApplyInfo = new ApplyInfoEntity();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_reserve_details);

        // Must run before initViews, which reads the entity on its first line that touches state.
        initDatas();
        initViews();
    }

    /**
     * 初始化数据
     */
    private void initDatas()
    {
        // The entity has to be put in the Intent as a Serializable under EXTRA_ENTITY, and it
        // replaces the empty default object.
        mApplyInfo = (ApplyInfoEntity) getIntent().getSerializableExtra(EXTRA_ENTITY);
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.btn_cancel);
        // Cancel is offered only for states 0 and 1. States 2 and -1, and any other value, hide
        // the button.
        v.setVisibility((mApplyInfo.getApplyState() == 0|| mApplyInfo.getApplyState() == 1)? View.VISIBLE : View.GONE);
        v.setOnClickListener(mOnClickListener);

        TextView tvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
        tvTeacherName.setText(getString(R.string.ac_apply_teacher_name, mApplyInfo.getTeacherName()));

        TextView tvNote = (TextView) findViewById(R.id.tv_stu_note);
        tvNote.setText(getString(R.string.ac_apply_note, mApplyInfo.getReason()));

        TextView tvDate = (TextView) findViewById(R.id.tv_stu_date);
        // Keeps only the text before the first space of the apply date, so "A B" becomes "A". A
        // value with no space is shown whole.
        tvDate.setText(getString(R.string.ac_apply_date, mApplyInfo.getApplyDate().split(" ")[0]));

        TextView tvTime = (TextView) findViewById(R.id.tv_time);
        ImageView ivState = (ImageView) findViewById(R.id.iv_state);
        TextView tvAccount = (TextView) findViewById(R.id.tv_account);
        // State 0 shows the waiting icon with the requested begin-end time.
        if(mApplyInfo.getApplyState() == 0){
    		ivState.setBackgroundResource(R.drawable.ic_ac_reserve_wait);
    		tvAccount.setText(getString(R.string.ac_apply_untreated, mApplyInfo.getTeacherName()));
    		tvTime.setText(getString(R.string.ac_apply_time, mApplyInfo.getBeginTime() + "-" + mApplyInfo.getEndTime()));
    	}else if(mApplyInfo.getApplyState() == 2){
    		// State 2 also reveals the reason field, filled from getAppleMemo.
    		ivState.setBackgroundResource(R.drawable.ic_ac_reserve_fail);
    		tvAccount.setText(getString(R.string.ac_apply_refuse, mApplyInfo.getTeacherName()));
    		tvTime.setText(getString(R.string.ac_apply_time, mApplyInfo.getBeginTime() + "-" + mApplyInfo.getEndTime()));
    		TextView tvReason = (TextView) findViewById(R.id.tv_reason);
    		tvReason.setVisibility(View.VISIBLE);
    		tvReason.setText(getString(R.string.ac_apply_note2, mApplyInfo.getAppleMemo()));
    	}else if(mApplyInfo.getApplyState() == -1){	
    		// State -1 uses a fixed cancel text that takes no teacher name.
    		ivState.setBackgroundResource(R.drawable.ic_ac_reserve_cancel);
    		tvAccount.setText(R.string.ac_apply_cancel);
    		tvTime.setText(getString(R.string.ac_apply_time, mApplyInfo.getBeginTime() + "-" + mApplyInfo.getEndTime()));
    	}else{
    		// Any other state, including 1, shows the success icon. It also uses the confirmed
    		// times rather than the requested ones and adds a QR code.
    		ivState.setBackgroundResource(R.drawable.ic_ac_reserve_success);
    		tvAccount.setText(getString(R.string.ac_apply_agree, mApplyInfo.getTeacherName()));
    		tvTime.setText(getString(R.string.ac_apply_time, mApplyInfo.getConfirmedBeginTime() + "-" + mApplyInfo.getConfirmedEndTime()));
    	
    		findViewById(R.id.rl_code).setVisibility(View.VISIBLE);
    		// The QR bitmap is square, and its side is the size150 dimension in pixels.
    		int width = getResources().getDimensionPixelSize(R.dimen.size150);
    		// Encodes "002;" followed by the apply ID, so ID 57 becomes "002;57".
    		Bitmap bitmap = EncodingUtils.createQRCode(String.valueOf("002"+";"+mApplyInfo.getApplyID()), width, width, null);
    		ImageView iv = (ImageView) findViewById(R.id.iv_code);
    		iv.setImageBitmap(bitmap);
    	}
    }

    /**
     * 取消申请
     * @param applyId 申请ID
     */
    private void requestCancleApply(long applyId)
    {
        // The loading view stays up until broadcastHttp handles the CancleApplyResponse.
        showLoadingView();
        // The reply is parsed as a plain BaseEntity, so only its code and error reason are read.
        CancleApplyRequest request = new CancleApplyRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), applyId);
        CancleApplyResponse response = new CancleApplyResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    @Override
    protected void broadcastHttp(HttpResponse response)
    {
        // Only cancel responses are handled here, and any other response reaching this activity is
        // ignored.
        if (response instanceof CancleApplyResponse)
        {
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity entity = response.getBaseEntity();
                // Code 0 means the cancel succeeded. The activity finishes, and the toast is still
                // shown through mBaseActivity.
                if (entity.getCode() == 0)
                {
                    finish();
                    NormalUtil.showToast(mBaseActivity, R.string.ac_cancle_apply_successed);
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

            // Runs after every branch, so the loading view started by requestCancleApply is
            // removed whether the request succeeded or failed.
            dismissLoadingView();
        }
    }

    /**
     * 点击键监听器
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_cancel:
                    // The request is sent only from the dialog's confirm button. The negative
                    // button has no listener and just closes the dialog.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Reads the ID when confirm is pressed, from the entity loaded in
                            // initDatas.
                            requestCancleApply(mApplyInfo.getApplyID());
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
                    builder.setTitle(R.string.msg_alert_title);
                    builder.setMessage(R.string.ac_apply_cancel_note);
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.confirm, listener);
                    builder.create().show();
                    break;
                default:
                    break;
            }
        }
    };
}
