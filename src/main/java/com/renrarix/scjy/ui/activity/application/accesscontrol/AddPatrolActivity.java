/*
 * A screen for adding, viewing and editing one patrol point, with its mode taken from the
 * launching intent. refreshViews shows, hides, enables and fills the controls for the current
 * mode, and the edit button switches a viewed point into edit mode in place. Submit (add) and save
 * (edit) both check the name and the code first. If a photo was picked but not yet uploaded, they
 * upload it first, and the upload response stores the attachment id and calls the same action
 * again. broadcastHttp routes each HTTP result by its response type. The NFC row either opens a
 * tag writer with the point's id string or offers to open the system NFC settings.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.MessageResultEntity;
import com.renrarix.scjy.data.entity.accesscontrol.PatrolPointEntity;
import com.renrarix.scjy.http.request.accesscontrol.AddPatrolPointRequest;
import com.renrarix.scjy.http.request.accesscontrol.UpdateACPicRequest;
import com.renrarix.scjy.http.request.accesscontrol.UpdatePatrolPointRequest;
import com.renrarix.scjy.http.response.accesscontrol.AddPatrolPointResponse;
import com.renrarix.scjy.http.response.accesscontrol.UpdateACPicResponse;
import com.renrarix.scjy.http.response.accesscontrol.UpdatePatrolPointResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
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
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.activity.Write2NfcActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

/**
 * [添加巡更点]</p>
 */
public class AddPatrolActivity extends BaseActivity {

    /**
     * These modes control refreshViews and decide whether an uploaded photo is followed by
     * submitPatrol or updatePatrol. SEE is read-only, and its edit button turns it into EDIT
     * without leaving the screen.
     */
    public static final int PATROL_TYPE_ADD = 1;
    public static final int PATROL_TYPE_SEE = 2;
    public static final int PATROL_TYPE_EDIT = 3;

    public static final String EXTRA_PATROL_TYPE = "extra_patrol_type";
    public static final String EXTRA_ENTITY = "extra_entity";

    /**
     * Request codes that onActivityResult uses to tell a picked photo apart from an edited reason.
     */
    public static final int REQUEST_SELECT_PHOTO = 0x0001;
    public static final int REQUEST_REASON = 0x0002;

    /**
     * initDatas replaces this with the intent's entity. getSerializableExtra gives null when no
     * entity was passed, and refreshViews then leaves the fields and photo empty.
     */
    private PatrolPointEntity mPatrolPoint = new PatrolPointEntity();
    private int mType;

    /**
     * Only a photo pick sets this. A non-empty path together with an empty IDCardImgUrl means the
     * picked photo still has to be uploaded.
     */
    private String mPhotoPath;//上传文件的本地路径
    private String mReason;//巡更点原因

    /**
     * Holds the upload's attachment id as a string. It is reset to empty whenever a new photo is
     * picked, so the next submit or save uploads again. In edit mode an empty value falls back to
     * the entity's existing image.
     */
    private String IDCardImgUrl = "";//上传的文件服务器id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_patrol);
        // initDatas must run before initViews, because refreshViews reads mType and mPatrolPoint.
        initDatas();
        initViews();
    }

    private void initDatas() {
        Intent intent = getIntent();
        mPatrolPoint = (PatrolPointEntity) intent.getSerializableExtra(EXTRA_ENTITY);
        // If the mode extra is missing, the screen opens in add mode.
        mType = intent.getIntExtra(EXTRA_PATROL_TYPE, PATROL_TYPE_ADD);
    }

    private void initViews() {
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.btn_edit);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.ib_submit);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.ib_save);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.rl_look);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.rl_nfc);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.btn_change_photo);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.rl_reason);
        v.setOnClickListener(mOnClickListener);

        // refreshViews runs again when switching to edit, but the listeners above are attached
        // only once, here.
        refreshViews();
    }

    private void refreshViews() {
        View v = findViewById(R.id.btn_edit);
        // The edit button is shown only in view mode, and change-photo only in edit mode.
        // INVISIBLE keeps their layout space.
        v.setVisibility(mType == PATROL_TYPE_SEE ? View.VISIBLE : View.INVISIBLE);
        v = findViewById(R.id.btn_change_photo);
        v.setVisibility(mType == PATROL_TYPE_EDIT ? View.VISIBLE : View.INVISIBLE);
        v = findViewById(R.id.div_photo);
        // Photo clicks are wired only in add and view modes. A listener attached in view mode
        // stays after switching to edit, but the click handler does nothing for EDIT, where
        // btn_change_photo is used instead.
        if (mType == PATROL_TYPE_ADD || mType == PATROL_TYPE_SEE) {
            v.setOnClickListener(mOnClickListener);
        }
        v = findViewById(R.id.btn_photo);
        v.setVisibility(mType == PATROL_TYPE_ADD ? View.VISIBLE : View.GONE);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.ib_submit);
        v.setVisibility(mType == PATROL_TYPE_ADD ? View.VISIBLE : View.GONE);
        v = findViewById(R.id.ib_save);
        v.setVisibility(mType == PATROL_TYPE_EDIT ? View.VISIBLE : View.GONE);
        v = findViewById(R.id.ll_bottom);
        v.setVisibility(mType == PATROL_TYPE_SEE ? View.VISIBLE : View.GONE);
        EditText et_name = (EditText) findViewById(R.id.et_name);
        EditText et_code = (EditText) findViewById(R.id.et_code);
        TextView tv_reason = (TextView) findViewById(R.id.tv_reason);
        // View mode locks both text fields and hides the keyboard. Add and edit unlock them and
        // open the keyboard on the name field.
        if (mType == PATROL_TYPE_SEE) {
            et_name.setEnabled(false);
            et_code.setEnabled(false);
            et_name.requestFocus();
            NormalUtil.hideSoftInput(mBaseActivity, et_name);
        } else {
            et_name.setEnabled(true);
            et_code.setEnabled(true);
            et_name.requestFocus();
            NormalUtil.showSoftInput(mBaseActivity, et_name);
        }
        // Name, code, reason and photo are filled only when an entity was passed. A new point with
        // no entity keeps empty fields.
        if (mPatrolPoint != null) {
            et_name.setText(mPatrolPoint.getPatrolName());
            et_code.setText(mPatrolPoint.getPatrolCode());
            tv_reason.setText(mPatrolPoint.getPatrolMemo());
            // 设置图片控件
            DynamicImageView div = (DynamicImageView) findViewById(R.id.div_photo);
            div.setThumbnailWidth(300);
            div.setThumbnailHeight(300);
            div.setBackgroundResource(R.drawable.bg_album);
            div.setImageType(ImageTask.ImageType.ROUND);
            mBaseActivity.addBroadcastView(div);

            // The displayed image URL is built from the entity's image id with these fixed
            // arguments. The full-screen viewer in onClick builds the same URL.
            String url = XxtUtil.getGZImageUrl(mBaseActivity, mPatrolPoint.getImg(), 33, false);
            div.requestImage(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the previous photo and reason stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_PHOTO:
                    mPhotoPath = data.getStringExtra("extra_path");
                    // The returned path may hold several comma-separated paths, and only the first
                    // is kept. For example, "a.jpg,b.jpg" becomes "a.jpg".
                    mPhotoPath = mPhotoPath.split("\\,")[0];
                    DynamicImageView div_photo = (DynamicImageView) findViewById(R.id.div_photo);
                    addBroadcastView(div_photo);
                    div_photo.setThumbnailHeight(300);
                    div_photo.setThumbnailWidth(300);
                    div_photo.requestImage(mPhotoPath, "");
                    // Clearing the id marks the new photo as not uploaded, so the next submit or
                    // save uploads it before sending the point.
                    IDCardImgUrl = "";
                    // The add-photo button is hidden once a photo is shown. In add mode, tapping
                    // the image itself still opens the picker again.
                    findViewById(R.id.btn_photo).setVisibility(View.GONE);
                    break;
                case REQUEST_REASON:
                    mReason = data.getStringExtra("extra_entity");
                    TextView tv_reason = (TextView) findViewById(R.id.tv_reason);
                    tv_reason.setText(mReason);
                    break;
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @TargetApi(10)
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_photo:
                case R.id.btn_change_photo:
                    Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
                    intent.putExtra("extra_crop", false);
                    startActivityForResult(intent, REQUEST_SELECT_PHOTO);
                    break;
                case R.id.div_photo:
                    if (mType == PATROL_TYPE_ADD) {
                        Intent intent1 = new Intent(mBaseActivity, SelectPicActivity.class);
                        intent1.putExtra("extra_crop", false);
                        startActivityForResult(intent1, REQUEST_SELECT_PHOTO);
                    } else if (mType == PATROL_TYPE_SEE) {
                        String url = XxtUtil.getGZImageUrl(mBaseActivity, mPatrolPoint.getImg(), 33, false);
                        intent = new Intent(mBaseActivity, ViewImageActivity.class);
                        intent.putExtra("extra_urls", url);
                        intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
                        mBaseActivity.startActivity(intent);
                    }
                    break;
                case R.id.rl_reason:
                    // The reason screen gets type 2 in view mode and 1 otherwise, together with
                    // the reason text currently shown.
                    int type = mType == PATROL_TYPE_SEE ? 2 : 1;
                    TextView tv_reason = (TextView) findViewById(R.id.tv_reason);
                    intent = new Intent(mBaseActivity, PatrolReasonActivity.class);
                    intent.putExtra("extra_entity", tv_reason.getText().toString().trim());
                    intent.putExtra("extra_reason_type", type);
                    startActivityForResult(intent, REQUEST_REASON);
                    break;
                case R.id.btn_edit:
                    // The mode is switched in place and the controls are re-laid out, so the
                    // entity's values stay on screen for editing.
                    mType = PATROL_TYPE_EDIT;
                    refreshViews();
                    break;
                case R.id.ib_submit:
                    submitPatrol();
                    break;
                case R.id.ib_save:
                    updatePatrol();
                    break;
                case R.id.rl_look:
                    intent = new Intent(mBaseActivity, PatrolTwoCodeActivity.class);
                    // The QR screen gets "001;" followed by the patrol id; for example, id 42
                    // gives "001;42". getNFCState writes the same string to a tag.
                    intent.putExtra("extra_entity", "001;" + String.valueOf(mPatrolPoint.getPatrolID()));
                    startActivity(intent);
                    break;
                case R.id.rl_nfc:
                    //在使用NFC之前，我们首先要判断该安卓设备是否支持NFC功能。
                    nfcAdapter = NfcAdapter.getDefaultAdapter(mBaseActivity);
                    getNFCState();
                    break;
            }
        }
    };

    /**
     * 提交保安巡更点
     */
    private void submitPatrol() {
        // The name is checked before the code. The first empty value shows its toast and stops
        // without any request.
        EditText et_name = (EditText) findViewById(R.id.et_name);
        String name = et_name.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            NormalUtil.showToast(mBaseActivity, R.string.ac_patrol_name_err);
            return;
        }
        EditText et_code = (EditText) findViewById(R.id.et_code);
        String code = et_code.getText().toString().trim();
        if (StringUtil.isEmpty(code)) {
            NormalUtil.showToast(mBaseActivity, R.string.ac_patrol_code_err);
            return;
        }
        // 如果有选择照片，没成功上传服务器
        if (!StringUtil.isEmpty(mPhotoPath) && StringUtil.isEmpty(IDCardImgUrl)) {
            upLoadPic();
            return;
        }

        TextView tv_reason = (TextView) findViewById(R.id.tv_reason);
        String reason = tv_reason.getText().toString().trim();
        showLoadingView();
        // With no photo picked, IDCardImgUrl is still the empty string and is sent as it is.
        AddPatrolPointRequest request = new AddPatrolPointRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), name, code,
                reason, IDCardImgUrl);
        AddPatrolPointResponse response = new AddPatrolPointResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 更新保安巡更点
     */
    private void updatePatrol() {
        // Same checks and photo upload step as submitPatrol, but this sends an update that carries
        // the entity's patrol id.
        EditText et_name = (EditText) findViewById(R.id.et_name);
        String name = et_name.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            NormalUtil.showToast(mBaseActivity, R.string.ac_patrol_name_err);
            return;
        }
        EditText et_code = (EditText) findViewById(R.id.et_code);
        String code = et_code.getText().toString().trim();
        if (StringUtil.isEmpty(code)) {
            NormalUtil.showToast(mBaseActivity, R.string.ac_patrol_code_err);
            return;
        }
        // 如果有选择照片，没成功上传服务器
        if (!StringUtil.isEmpty(mPhotoPath) && StringUtil.isEmpty(IDCardImgUrl)) {
            upLoadPic();
            return;
        }

        TextView tv_reason = (TextView) findViewById(R.id.tv_reason);
        String reason = tv_reason.getText().toString().trim();
        showLoadingView();
        // With no new upload, the entity's current image id is reused and written back into the
        // field, so the update keeps the old photo.
        if (StringUtil.isEmpty(IDCardImgUrl)) {
            IDCardImgUrl = mPatrolPoint.getImg();
        }
        UpdatePatrolPointRequest request = new UpdatePatrolPointRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
                mPatrolPoint.getPatrolID(), name, code, reason, IDCardImgUrl);
        UpdatePatrolPointResponse response = new UpdatePatrolPointResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * [上传巡更点图片]</p>
     */
    private void upLoadPic() {
        if (!StringUtil.isEmpty(mPhotoPath)) {
            showLoadingView();
            // The compressed copy's path is what gets uploaded. The last request argument is the
            // character count of newPath, turned into a string.
            String newPath = BitmapUtil.compressBitmap(mBaseActivity, mPhotoPath);
            UpdateACPicRequest request = new UpdateACPicRequest(MessageResultEntity.class, mBaseActivity, newPath,
                    Integer.toString(newPath.length()));
            // The loading view shown above stays up until broadcastHttp handles this upload
            // result.
            UpdateACPicResponse response = new UpdateACPicResponse(false);
            HttpManager.startRequest(mBaseActivity, request, response);
        }
    }

    @Override
    protected void broadcastHttp(HttpResponse response) {
        // Each branch dismisses the loading view. When the task succeeds but the result code is
        // non-zero, the screen stays open with no message.
        if (response instanceof AddPatrolPointResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    NormalUtil.showToast(mBaseActivity, R.string.ac_add_patrol_success);
                    finish();
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
        } else if (response instanceof UpdateACPicResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                MessageResultEntity entity = (MessageResultEntity) response.getBaseEntity();
                if (entity.getCode() == 0) {
                    // After the attachment id is stored, the action for the current mode is run
                    // again. In view mode nothing more happens.
                    IDCardImgUrl = entity.getAttachId() + "";// 上传的文件服务器id
                    if (mType == PATROL_TYPE_ADD) {
                        submitPatrol();
                    } else if (mType == PATROL_TYPE_EDIT) {
                        updatePatrol();
                    }
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
        } else if (response instanceof UpdatePatrolPointResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    NormalUtil.showToast(mBaseActivity, R.string.ac_update_patrol_success);
                    finish();
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
        }
    }

    /**
     * Assigned again from getDefaultAdapter on every tap of the NFC row.
     */
    private NfcAdapter nfcAdapter;

    private void getNFCState() {
        // A null adapter means the device has no NFC, so only an information dialog is shown.
        if (nfcAdapter == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.msg_alert_title);
            builder.setMessage(R.string.ac_patrol_nfc_err1);
            builder.setPositiveButton(R.string.confirm, null);
            builder.create().show();
        } else if (nfcAdapter != null) {
            // When NFC is on, the tag writer opens with the "001;"-prefixed id. When it is off, a
            // dialog's confirm button opens the system NFC settings and cancel just closes it.
            boolean isOpen = nfcAdapter.isEnabled();
            if (isOpen) {
                Intent intent = new Intent(mBaseActivity, Write2NfcActivity.class);
                intent.putExtra("extra_entity", "001;" + String.valueOf(mPatrolPoint.getPatrolID()));
                startActivity(intent);

            } else {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent setnfc = new Intent(Settings.ACTION_NFC_SETTINGS);
                        startActivity(setnfc);
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.msg_alert_title);
                builder.setMessage(R.string.ac_patrol_nfc_err2);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.confirm, listener);
                builder.create().show();
            }

        }
    }
}
