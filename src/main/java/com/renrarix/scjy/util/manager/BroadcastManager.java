/*
 * Turns in-app broadcasts into Messages for a single listener. The constructor registers one
 * receiver for the given action codes, each prefixed with the package name. onReceive parses the
 * code back into Message.what, copies the extras and posts the Message to a NormalHandler, which
 * calls handleMessage on the looper of the thread that built the manager. onDestory must be called
 * to unregister the receiver.
 */
package com.renrarix.scjy.util.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;

import com.renrarix.scjy.util.io.HandlerCallback;
import com.renrarix.scjy.util.io.NormalHandler;

public class BroadcastManager implements HandlerCallback {

    public static final String EXTRA_ARG1 = "extra_arg1";
    public static final String EXTRA_ARG2 = "extra_arg2";
    public static final String EXTRA_OBJECT = "extra_object";

    /**
     * Action codes; getFullAction appends one to the package name to form the intent action, and
     * the receiver parses it back into Message.what.
     */
    public static final int ACTION_IMAGE_REQUEST = 1;
    public static final int ACTION_FILE_DOWNLOAD = 2;
    public static final int ACTION_HTTP_REQUEST = 3;
    public static final int ACTION_ACTIVATE_EXIT = 4;
    public static final int ACTION_LOGOUT = 5;
    public static final int ACTION_LAST_MESSAGE_CHANGED = 6;
    public static final int ACTION_AUDIO_PLAY_COMPLETE = 7;

    public static final int ACTION_TIME_LINK = 8;
    public static final int ACTION_GZ_PUBLISH_NEW = 9;
    public static final int ACTION_GZ_PUBLISH_NEW_COMPLETE = 10;

    public static final int ACTION_RESTART = 11;
    public static final int ACTION_DOWNLOAD_APP = 12;

    public static final int ACTION_HW_PUBLISH = 13;
    public static final int ACTION_HW_PUBLISH_COMPLETE = 14;

    public static final int ACTION_WRONG_BOOK_PUBLISH = 15;
    public static final int ACTION_WRONG_BOOK_PUBLISH_COMPLETE = 16;

    public static final int ACTION_CLOSE_VOICE_CHAT = 17;

    public static final int ACTION_REFRESH_SEND_MSG = 18;

    public static final int ACTION_PHONE_CALL_STATE = 19;
    public static final int ACTION_HEAD_SET = 20;

    public static final int ACTION_EXPRESS_PUBLISH = 21;
    public static final int ACTION_EXPRESS_PUBLISH_COMPLETE = 22;

    public static final int ACTION_GUARD_LOGIN = 23;//门卫登录广播

    public static final int ACTION_BLUETOOTH_LINK = 24;
    public static final int ACTION_BLUETOOTH_PRINT = 25;

    public static final int ACTION_PATROL_INFO_PUBLISH = 26;
    public static final int ACTION_PATROL_INFO_PUBLISH_COMPLETE = 27;

    public static final int ACTION_PATROL_INFO_DELETE = 28;

    private BroadcastListener mBroadcastListener;

    public void setBroadcastListener(BroadcastListener broadcastListener) {
        mBroadcastListener = broadcastListener;
    }

    private NormalHandler<HandlerCallback> mHandler;
    private Context mContext;

    public BroadcastManager(Context context, int[] actions) {
        mContext = context;
        mHandler = new NormalHandler<HandlerCallback>(this);

        IntentFilter intentFilter = new IntentFilter();
        for (int i = 0; i < actions.length; i++) {
            intentFilter.addAction(getFullAction(context, actions[i]));
        }
        // From TIRAMISU the export flag is available, and RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps away from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    public void onDestory() {
        // Call once per instance; unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        mContext.unregisterReceiver(mBroadcastReceiver);
        mBroadcastListener = null;
    }

    /**
     * A field initializer runs before the constructor body, so this is already non-null when the
     * constructor registers it.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reverses getFullAction: for action code 5 the action is the package name followed by
            // "5", and removing the package name leaves "5", parsed as 5.
            int what = Integer.parseInt(action.replaceFirst(context.getPackageName(), ""));

            Message msg = new Message();
            msg.what = what;
            // Missing int extras become 0, and a missing object extra becomes null.
            msg.arg1 = intent.getIntExtra(EXTRA_ARG1, 0);
            msg.arg2 = intent.getIntExtra(EXTRA_ARG2, 0);
            msg.obj = intent.getSerializableExtra(EXTRA_OBJECT);

            // Posting defers the listener call to the handler's thread instead of running it
            // inside onReceive.
            mHandler.sendMessage(msg);
        }
    };

    public static String getFullAction(Context context, int action) {
        return context.getPackageName() + action;
    }

    @Override
    public void handleMessage(Message msg) {
        // Null before setBroadcastListener or after onDestory, in which case the message is
        // dropped.
        if (mBroadcastListener != null) {
            mBroadcastListener.notifyBroadcast(msg);
        }
    }
}
