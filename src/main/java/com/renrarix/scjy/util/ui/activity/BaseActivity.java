/*
 * Common base for the app's activities: it picks a theme from XxtUtil.isKindergarten, keeps a
 * pause flag and reports pause and resume to MobclickAgent, owns at most one loading
 * ProgressDialog, and subscribes to a BroadcastManager. The manager is created in onCreate and
 * released in onDestroy. Each message it delivers reaches notifyBroadcast, which unpacks msg.obj,
 * arg1 or arg2 by code and calls a matching protected hook. Most hooks are empty so subclasses
 * override only what they need; logout, restart and guard login finish the activity by default.
 * Codes 1 and 2 are passed on to the listeners registered through addBroadcastView.
 */
package com.renrarix.scjy.util.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.accesscontrol.ExpressEntity;
import com.renrarix.scjy.data.entity.gradezone.GZNewEntity;
import com.renrarix.scjy.data.entity.homework.HomeworkEntity;
import com.renrarix.scjy.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.io.HandlerCallback;
import com.renrarix.scjy.util.io.NormalHandler;
import com.renrarix.scjy.util.manager.BroadcastListener;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

/**
 * 类描述： Activity基类<br>
 */
public class BaseActivity extends Activity implements BroadcastListener,
        HandlerCallback
{

    /**
     * Reference to this activity, used where this would mean an anonymous inner class, such as
     * click listeners in subclasses.
     */
    protected BaseActivity mBaseActivity;

    /**
     * True between onPause and onResume; false before the first pause, since it starts at the
     * default value.
     */
    protected boolean mPause;
    /** 进度条 **/
    private ProgressDialog mProgressDialog;
    /** 广播管理器 **/
    private BroadcastManager mBroadcastManager;
    /** 广播对象 **/
    private Set<BroadcastListener> mBroadcastView = new HashSet<BroadcastListener>();
    /**
     * Built with this activity as its HandlerCallback, so its messages arrive in handleMessage.
     */
    protected NormalHandler<HandlerCallback> mHandler;

    protected LayoutInflater mLayoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme is set before any subclass calls setContentView, so the views it inflates use
        // the chosen style.
        setTheme(XxtUtil.isKindergarten(this) ? R.style.kindergartenTheme
                : R.style.defaultTheme);
        mBaseActivity = this;
        mLayoutInflater =
            (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHandler = new NormalHandler<HandlerCallback>(this);
        initBroadcast();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
        mPause = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this); // 必须恢复，才能获取正确统计信息
        mPause = false;
    }

    @Override
    protected void onDestroy()
    {
        // Releasing the manager before super.onDestroy stops broadcasts from reaching an activity
        // that is being torn down.
        destoryBroadcast();
        super.onDestroy();
    }

    /**
     * 
     * @Description: 显示正在加载
     */
    public void showLoadingView()
    {
        // Replacing any existing dialog keeps at most one dialog tracked, so a second call cannot
        // orphan the first.
        if (mProgressDialog != null)
        {
            dismissLoadingView();
        }
        mProgressDialog = new ProgressDialog(mBaseActivity);
        mProgressDialog.setMessage(this.getString(R.string.loading_prompt));
        mProgressDialog.show();
    }

    /**
     * 
     * @Description: 取消正在加载
     */
    protected void dismissLoadingView()
    {
        // With no dialog, or one already hidden, this only clears the field, so repeated calls are
        // harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * 
     * @Description: 初始化广播
     */
    private void initBroadcast()
    {
        // The null check makes a second call keep the existing manager instead of registering
        // twice.
        if (mBroadcastManager == null)
        {
            // These are the message codes this activity subscribes to; each one has a case in
            // notifyBroadcast, so a new code needs an entry both here and in the switch.
            mBroadcastManager =
                new BroadcastManager(
                    this,
                    new int[]
                    {
                        1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17,
                        18, 19, 20, 121, 21, 22, 23, 24, 25, 26, 27, 28
                    });
            mBroadcastManager.setBroadcastListener(this);
        }
    }

    /**
     * 
     * @Description: 销毁广播
     */
    private void destoryBroadcast()
    {
        if (mBroadcastManager != null)
        {
            mBroadcastManager.onDestory();
        }
    }

    @Override
    public void notifyBroadcast(Message msg)
    {
        // Each case casts msg.obj to the type its hook expects; a sender that puts a different
        // type there causes a ClassCastException here.
        switch (msg.what)
        {
        // 正在连接、连接成功
            case 1:
            case 2:
                broadcastView(msg);
                break;
            // HTTP返回结果
            case 3:
                HttpResponse response = (HttpResponse) msg.obj;
                broadcastHttp(response);
                break;
            // 系统退出
            case 4:
                String schoolCode = (String) msg.obj;
                broadcastActivateExit(schoolCode);
                break;
            // 注销
            case 5:
                broadcastLogout();
                break;
            // 收到新消息
            case 6:
                // arg1 equal to 1 means true; any other value, including 0, means false.
                broadcastLastMessageChanged(msg.arg1 == 1);
                break;
            // 录音播放结束
            case 7:
                broadcastAudioPlayComplete();
                break;
            // 班级空间收到新消息
            case 9:
                broadcastGZPublishNew();
                break;
            // 班级空间收到新消息完成
            case 10:
                GZNewEntity newEntity = (GZNewEntity) msg.obj;
                broadcastGZPublishNewComplete(newEntity);
                break;
            // 重新启动
            case 11:
                broadcastRestart();
                break;
            // 下载app
            case 12:
                // arg1 carries the type and arg2 the progress value for the download hook.
                int type = msg.arg1;
                int progress = msg.arg2;
                broadcastDownloadAPPSuccess(type, progress);
                break;
                //作业
            case 13:
                broadcastHWPublishNew();
                break;
                
            case 14:
                HomeworkEntity newHwEntity = (HomeworkEntity) msg.obj;
                broadcastHWPublishNewComplete(newHwEntity);
                break;
            case 21:
                broadcastExpressPublishNew();
                break;
            case 22:
                ExpressEntity expressEntity = (ExpressEntity) msg.obj;
                broadcastExpressPublishNewComplete(expressEntity);
                break;
            case 15:
                broadcastWrongBookPublishNew();
                break;
            case 16:
                WrongBookEntity wbEntity = (WrongBookEntity) msg.obj;
                broadcastWrongBookPublishNewComplete(wbEntity);
                break;
            case 17:
                // obj carries the channel name and arg1 the error value.
                String channelName = (String) msg.obj;
                int err = msg.arg1;
                broadcastCloseVoiceChat(channelName, err);
                break;
            case 18:
                MessageEntity messageEntity = (MessageEntity) msg.obj;
                broadcastRefreshSendMsg(messageEntity);
                break;
            case 19:
                int stateFlag = msg.arg1;
                broadcastPhoneCallState(stateFlag);
                break;
            case 20:
                int parameters = msg.arg1;
                broadcastHeadSet(parameters);
                break;
            case 23:
                broadcastGuardLogin();
                break;
            case 24:
                broadcastBluetoothLink();
                break;
            case 25:
                String printDetail = (String) msg.obj;
                broadcastBluetoothPrint(printDetail);
                break;
            case 121:
                broadWhiteboardFinish();
                break;
            case 26:
                broadcastPatrolPublishNew();
                break;
            case 27:
                broadcastPatrolPublishNewComplete();
                break;
            case 28:
                broadcastPatrolPublishDelete();
                break;
            default:
                break;
        }
    }
    
    protected void broadWhiteboardFinish()
    {
    }
    
    protected void broadcastGZPublishNewComplete(GZNewEntity entity)
    {
    }
    
    protected void broadcastGZPublishNew()
    {
    }
    
    protected void broadcastAudioPlayComplete()
    {
    }
    
    protected void broadcastLastMessageChanged(boolean moveToFirst)
    {
    }
    
    /**
     * Finishes by default; a subclass that overrides this without calling super stays open on
     * logout.
     */
    protected void broadcastLogout()
    {
        finish();
    }
    
    protected void broadcastRestart()
    {
        finish();
    }
    
    /**
     * Listeners must not call addBroadcastView or removeBroadcastView from inside notifyBroadcast,
     * because the set is being iterated, and HashSet iteration order is unspecified.
     */
    protected void broadcastView(Message msg)
    {
        for (BroadcastListener item : mBroadcastView)
        {
            item.notifyBroadcast(msg);
        }
    }
    
    protected void broadcastHttp(HttpResponse response)
    {
    }
    
    protected void broadcastActivateExit(String schoolCode)
    {
    }
    
    public void addBroadcastView(BroadcastListener listener)
    {
        // Being a set, adding the same listener twice still delivers each message to it once.
        mBroadcastView.add(listener);
    }
    
    public void removeBroadcastView(BroadcastListener listener)
    {
        mBroadcastView.remove(listener);
    }
    
    /**
     * Receives messages posted to mHandler; empty here, so a subclass must override it to act on
     * them.
     */
    @Override
    public void handleMessage(Message msg)
    {
    }
    
    /** 下载 **/
    protected void broadcastDownloadAPPSuccess(int type, int progress)
    {
    }
    
    protected void broadcastHWPublishNew()
    {
    }
    
    protected void broadcastHWPublishNewComplete(HomeworkEntity entity)
    {
    }
    
    protected void broadcastExpressPublishNew()
    {
    }
    
    protected void broadcastExpressPublishNewComplete(ExpressEntity entity)
    {
    }
    
    protected void broadcastWrongBookPublishNew()
    {
    }
    
    protected void broadcastWrongBookPublishNewComplete(WrongBookEntity wbEntity)
    {
    }
    
    /** 关闭语音通话 **/
    protected void broadcastCloseVoiceChat(String channelName, int err)
    {
    }
    
    /** 刷新留言消息 **/
    protected void broadcastRefreshSendMsg(MessageEntity msg)
    {
    }
    
    protected void broadcastPhoneCallState(int stateFlag)
    {
        
    }
    
    protected void broadcastHeadSet(int state)
    {
        
    }
    
    /**
     * Finishes by default, like logout and restart.
     */
    protected void broadcastGuardLogin()
    {
        finish();
    }
    
    protected void broadcastBluetoothLink()
    {
    }
    
    protected void broadcastBluetoothPrint(String printInfo)
    {
    }
    
    protected void broadcastPatrolPublishNew()
    {
    }
    
    protected void broadcastPatrolPublishNewComplete()
    {
    }
    
    protected void broadcastPatrolPublishDelete()
    {
    }
}
