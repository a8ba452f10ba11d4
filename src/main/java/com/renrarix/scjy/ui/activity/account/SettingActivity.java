/*
 * Settings screen that shows the app version and account-dependent rows. It lets the user check
 * for updates, log out, toggle offline SMS reminders on the server and toggle push delivery. After
 * each change is resolved, a switch's checkbox is redrawn from a locally stored value: the SMS
 * state is stored per SN once the server answers, and the push state is stored before the push SDK
 * is turned on or off. Network calls go through HttpManager and return to broadcastHttp, which
 * dispatches on the response type. A manual version check stores the download URL and opens an
 * update dialog whose behaviour depends on the update type and can lead to DownloadService.
 */
package com.renrarix.scjy.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.OnlineSmsEntity;
import com.renrarix.scjy.data.entity.VersionEntity;
import com.renrarix.scjy.http.request.CheckVersionRequest;
import com.renrarix.scjy.http.request.GetOnlineSmsRequest;
import com.renrarix.scjy.http.request.SetOnlineSmsRequest;
import com.renrarix.scjy.http.response.CheckVersionResponse;
import com.renrarix.scjy.http.response.GetOnlineSmsResponse;
import com.renrarix.scjy.http.response.SetOnlineSmsResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.service.DownloadService;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.android.SystemInfoUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.BluetoothPrintActivity;
import com.igexin.sdk.PushManager;

import java.lang.reflect.Field;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Re-reads the SMS reminder state from the server on every resume, but only when the
        // client flag for showing that row is set; the flag is read with a default of true.
        if(ShareManager.isClientShowSetSMS(mBaseActivity,true))
        {
            getOnlineSms();
        }
    }

    private void initViews()
    {
        View view = findViewById(R.id.btn_back);
        view.setOnClickListener(mOnClickListener);

        view = findViewById(R.id.rl_check_version);
        view.setOnClickListener(mOnClickListener);

        view = findViewById(R.id.ib_exit);
        view.setOnClickListener(mOnClickListener);

        // Guard accounts have the push switch row hidden; every other account sees it.
        view = findViewById(R.id.rl_service_switch);
        boolean isGuardAccount = XxtUtil.isGuardAccount(mBaseActivity);
        view.setVisibility(isGuardAccount ? View.GONE : View.VISIBLE);

        view = findViewById(R.id.rl_client_sms);
        boolean isClientShowSetSMS = ShareManager.isClientShowSetSMS(mBaseActivity,true);
        view.setVisibility(isClientShowSetSMS ? View.VISIBLE : View.GONE);

        // The Bluetooth button is made visible and given its click listener only for guard
        // accounts; for others it keeps its layout visibility and has no listener.
        view = findViewById(R.id.btn_bluetooth);
        isGuardAccount = XxtUtil.isGuardAccount(mBaseActivity);
        boolean isShowbluetooth = isGuardAccount;
        if (isShowbluetooth)
        {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(mOnClickListener);
        }
        TextView textView = (TextView) findViewById(R.id.tv_version_name);
        String versionName = AppInfoUtil.getVersionName(mBaseActivity);
        String versionText = getString(R.string.more_version_name, versionName);
        textView.setText(versionText);

        // The new-version marker reflects the GlobalManager flag as it stands when initViews runs;
        // nothing else in this screen calls refreshNewVersion.
        refreshNewVersion();

        CheckBox cbSmsSwitch = (CheckBox) findViewById(R.id.cb_sms_switch);
        cbSmsSwitch.setOnClickListener(mOnClickListener);
        // The SMS switch is stored per SN, so each account keeps its own state; with nothing
        // stored it shows as on.
        String sn = GlobalManager.getSN(mBaseActivity);
        boolean isOpened = ShareManager.getSmsSwitch(mBaseActivity, sn, true);
        cbSmsSwitch.setChecked(isOpened);

        //推送消息
        CheckBox cbServiceSwitch = (CheckBox) findViewById(R.id.cb_service_switch);
        cbServiceSwitch.setOnClickListener(mOnClickListener);
        // The push state is a single stored value, not keyed by SN, and also defaults to on.
        boolean isPushOpened = ShareManager.getServiceSwitch(mBaseActivity, true);
        cbServiceSwitch.setChecked(isPushOpened);
    }

    /**
     * 刷新短信
     */
    private void refreshOnlineSms()
    {
        // Called after every SMS response, including failures, so a tap the server rejected is
        // undone on the checkbox by redrawing the stored value.
        CheckBox cbSms = (CheckBox) findViewById(R.id.cb_sms_switch);
        String sn = GlobalManager.getSN(mBaseActivity);
        boolean isOpened = ShareManager.getSmsSwitch(mBaseActivity, sn, true);
        cbSms.setChecked(isOpened);
    }

    /**
     * 刷新推送开关
     */
    private void refreshServiceSwitch()
    {
        CheckBox cbServiceSwitch = (CheckBox) findViewById(R.id.cb_service_switch);
        boolean isPushOpened = ShareManager.getServiceSwitch(mBaseActivity, true);
        cbServiceSwitch.setChecked(isPushOpened);
    }

    /**
     * 刷新新版本
     */
    private void refreshNewVersion()
    {
        View view = findViewById(R.id.iv_new_version);
        boolean isNew = GlobalManager.isNewVersion();
        view.setVisibility(isNew ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * 设置是否接收短信，提醒
     *
     * @param value
     */
    private void setOnlineSms(int value, boolean isOpen)
    {
        // The server receives 1 or 0. The boolean is passed into the response object so
        // broadcastHttp can store the requested state once the server accepts it.
        SetOnlineSmsRequest request = new SetOnlineSmsRequest(
                BaseEntity.class,
                GlobalManager.getToken(this),
                value);
        SetOnlineSmsResponse response = new SetOnlineSmsResponse(isOpen);
        HttpManager.startRequest(this, request, response);
    }

    /**
     * 获取是否接收短信，提醒
     *
     */
    private void getOnlineSms()
    {
        // The result is handled in broadcastHttp; a network failure or non-zero code from this
        // call shows nothing and leaves the stored value as is.
        GetOnlineSmsRequest request = new GetOnlineSmsRequest(
                OnlineSmsEntity.class,
                GlobalManager.getToken(this));
        GetOnlineSmsResponse response = new GetOnlineSmsResponse();
        HttpManager.startRequest(this, request, response);
    }

    /**
     * 检测新版本
     */
    private void checkVersion()
    {
        // The loading view stays up until the CheckVersionResponse arrives, and broadcastHttp
        // dismisses it whatever the outcome.
        showLoadingView();
        CheckVersionRequest request = new CheckVersionRequest(
                VersionEntity.class,
                GlobalManager.getToken(this));
        // false marks this as a manual check rather than a home-screen one, so broadcastHttp opens
        // the update dialog.
        CheckVersionResponse response = new CheckVersionResponse(false);
        HttpManager.startRequest(this, request, response);
    }

    /**
     * 升级提示对话框
     *
     */
    private void showUpdateVersionDialog(VersionEntity versionEntity)
    {
        // Update type 0 means no new version and gets a plain dialog. Type 1 is a forced update
        // that cannot be cancelled, and type 2 is optional with a cancel button. Any non-zero type
        // shows the server memo and sets the global new-version flag.
        final int type = versionEntity.getUpdateType();//升级类型
        AlertDialog.Builder builder;
        if (type == 0)
        {
            // 无新版
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.more_check_update);
            builder.setMessage(getString(R.string.more_no_new_version));
            builder.setPositiveButton(R.string.confirm, null);
            builder.create().show();
        } else
        {

            // 有新版提示
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        if (type == 1)
                        {
                            // For a forced update, the private mShowing flag on the Dialog
                            // superclass is cleared so the button press does not close the dialog
                            // and it stays on screen. If reflection throws, the stack trace is
                            // printed and the download still starts.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, false);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (type != 0)
                    {
                        // On Wi-Fi the download starts at once; on any other network the user is
                        // first asked through showPromptDialog.
                        boolean isWifi = SystemInfoUtil.isWifiNetWork(getBaseContext());
                        if (isWifi)
                        {
                            // wifi网络可以直接下载
                            startDownloadNewApp();
                        } else
                        {
                            showPromptDialog();
                        }
                    }
                }
            };

            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.more_check_update);

            if (type == 0)
            {
                builder.setMessage(getString(R.string.more_no_new_version));
            } else
            {
                builder.setMessage(versionEntity.getMemo());
                GlobalManager.setNewVersion(true);
            }
            builder.setPositiveButton(R.string.confirm, listener);


            if (type == 1)
            {
                //不可取消
                //不能点击周边区域取消;
                builder.setCancelable(false);
            } else if (type == 2)
            {
                //可以点击周边区域取消;
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.cancel, null);
            } else if (type == 0)
            {
                //type 为0时，一直可以点击周边区域取消
                builder.setCancelable(true);
            }

            builder.create().show();
        }
    }

    /**
     * 提示对话框
     */
    private void showPromptDialog()
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Confirm starts the download over the current non-Wi-Fi connection; cancel only
                // closes the prompt.
                startDownloadNewApp();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_alert_title);
        builder.setMessage(R.string.more_update_err);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm, listener);
        builder.create().show();
    }

    /**
     * 启动下载新版本应用
     */
    private void startDownloadNewApp()
    {
        Intent intent = new Intent(mBaseActivity, DownloadService.class);
        // The URL is the one stored by the last successful version check; DownloadService receives
        // it in the url extra.
        String url = ShareManager.getDownloadAppUrl(mBaseActivity);
        intent.putExtra("url", url);
        startService(intent);
    }

    /**
     * 退出登陆对话框
     */
    private void showLogoutDialog()
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The logout itself is left to XxtUtil and runs only on confirm.
                XxtUtil.doLogout(mBaseActivity);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.more_logout_dialog_msg);
        builder.setPositiveButton(R.string.confirm, listener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * 关闭推送
     */
    private void showClosePushDialog()
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The stored value is written before the SDK call, so refreshServiceSwitch and
                // later screens read it as off.
                ShareManager.setServiceSwitch(mBaseActivity, false);
                PushManager.getInstance().turnOffPush(SettingActivity.this);
                refreshServiceSwitch();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.more_push_switch_dialog);
        builder.setPositiveButton(R.string.confirm, listener);
        builder.setNegativeButton(R.string.cancel, null);
        // 取消、返回：按实际开关刷新
        builder.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            // Dismiss also follows the confirm button, so the checkbox is redrawn from storage on
            // every close. On cancel it returns to on, because the click had already unchecked it
            // before this dialog opened.
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                refreshServiceSwitch();
            }
        });
        builder.create().show();
    }

    @Override
    protected void broadcastHttp(HttpResponse response)
    {
        // Dispatches on the response subclass; any other response type is ignored here.
        if (response instanceof CheckVersionResponse)
        {
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                VersionEntity versionEntity = (VersionEntity) response.getBaseEntity();
                if (versionEntity.getCode() == 0)
                {
                    String url = versionEntity.getValue();
                    // The download URL is saved before the dialog so startDownloadNewApp can read
                    // it back. A network failure or non-zero code skips both the URL and the
                    // dialog, but the loading view is still dismissed.
                    ShareManager.setDownloadAppUrl(mBaseActivity, url);
                    boolean isHomeCheck = ((CheckVersionResponse) response).isHomeCheck();
                    //非主页自动检测新版
                    if (!isHomeCheck)
                    {
                        showUpdateVersionDialog(versionEntity);
                    }
                }
            }
            dismissLoadingView();

        } else if (response instanceof SetOnlineSmsResponse)
        {
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity baseEntity = response.getBaseEntity();
                if (baseEntity.getCode() == 0)
                {
                    SetOnlineSmsResponse smsResponse = (SetOnlineSmsResponse) response;
                    // The state stored is read from the response, which was built with the
                    // checkbox state at the moment of the tap.
                    boolean isOpen = smsResponse.getPushState();
                    String sn = GlobalManager.getSN(mBaseActivity);
                    ShareManager.setSmsSwitch(mBaseActivity, sn, isOpen);
                    refreshOnlineSms();
                } else
                {
                    // 后台返回错误
                    NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                    refreshOnlineSms();
                }
            } else
            {
                // 网络请求错误
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
                refreshOnlineSms();
            }
        } else if (response instanceof GetOnlineSmsResponse)
        {
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                OnlineSmsEntity entity = (OnlineSmsEntity) response.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    // The server reports 1 for on; any other value is stored as off.
                    boolean isOpen = entity.getOnlineSms() == 1;
                    String sn = GlobalManager.getSN(mBaseActivity);
                    ShareManager.setSmsSwitch(mBaseActivity, sn, isOpen);
                    refreshOnlineSms();
                }
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                // 返回
                case R.id.btn_back:
                    finish();
                    break;
                // 蓝牙打印
                case R.id.btn_bluetooth:
                    Intent intent = new Intent(mBaseActivity, BluetoothPrintActivity.class);
                    startActivity(intent);
                    break;
                // 检测新版本
                case R.id.rl_check_version:
                    checkVersion();
                    break;
                // 退出
                case R.id.ib_exit:
                    showLogoutDialog();
                    break;
                // 离线短信提醒开关
                case R.id.cb_sms_switch:
                    // By the time onClick runs the checkbox has already toggled, so isChecked
                    // gives the state the user asked for.
                    CheckBox cbSms = (CheckBox) findViewById(R.id.cb_sms_switch);
                    boolean isOpen = cbSms.isChecked();
                    // 设置开关状态
                    setOnlineSms(isOpen ? 1 : 0, isOpen);
                    break;
                // 推送开关
                case R.id.cb_service_switch:
                    CheckBox cbServiceSwitch = (CheckBox) findViewById(R.id.cb_service_switch);
                    isOpen = cbServiceSwitch.isChecked();
                    // 设置开关状态
                    if (isOpen)
                    {
                        ShareManager.setServiceSwitch(mBaseActivity, isOpen);
                        // 个推系统推送开启
                        PushManager.getInstance().turnOnPush(SettingActivity.this);
                        refreshServiceSwitch();
                    } else
                    {
                        showClosePushDialog();
                    }
                    break;
                default:
                    break;
            }

        }
    };
}
