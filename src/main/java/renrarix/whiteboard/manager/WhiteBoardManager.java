/*
 * Coordinates a remote shared-whiteboard session between two users. It starts a call through a
 * chain of HTTP requests, logs into an XMPP server, sends drawing, erasing, scrolling and image
 * messages to the peer, and ends the call. A singleton holds the shared state: the connection info
 * whose presence marks an active session, the requester flag, one loading dialog and a handler.
 * HTTP callbacks go through the handler into handleMessage, which either drives the next step of
 * the invite chain in onHttpSuccess or reports failures. Static helpers also cover image upload
 * with a fetched token, session checks, time formatting, panel animations and the hang-up dialog.
 */
package renrarix.whiteboard.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renrarix.scjy.R;

import renrarix.whiteboard.entity.CidEntity;
import renrarix.whiteboard.entity.DialogRequestEntity;
import renrarix.whiteboard.entity.HhwbHttpEntity;
import renrarix.whiteboard.entity.QNTokenEntity;
import renrarix.whiteboard.entity.QNUploadEntity;
import renrarix.whiteboard.entity.SyncStateEntity;
import renrarix.whiteboard.entity.WbHttpEntity;
import renrarix.whiteboard.entity.WbUserEntity;
import renrarix.whiteboard.entity.WhiteBoardRequestEntity;
import renrarix.whiteboard.entity.XDialogEntity;
import renrarix.whiteboard.entity.XDrawEntity;
import renrarix.whiteboard.entity.XEntity;
import renrarix.whiteboard.entity.XEraseEntity;
import renrarix.whiteboard.entity.XScrollEntity;
import renrarix.whiteboard.entity.XUrlEntity;
import renrarix.whiteboard.entity.XUserEntity;
import renrarix.whiteboard.entity.XmppConnectionInfoEntity;
import renrarix.whiteboard.history.SaveHistoryManager;
import renrarix.whiteboard.http.request.ByeRequest;
import renrarix.whiteboard.http.request.GetCallStateRequest;
import renrarix.whiteboard.http.request.GetSNCidRequest;
import renrarix.whiteboard.http.request.GetUploadTokenRequest;
import renrarix.whiteboard.http.request.InviteRequest;
import renrarix.whiteboard.http.request.QNUploadFileRequest;
import renrarix.whiteboard.http.request.SyncStateRequest;
import renrarix.whiteboard.http.response.ByeResponse;
import renrarix.whiteboard.http.response.GetCallStateResponse;
import renrarix.whiteboard.http.response.GetSNCidResponse;
import renrarix.whiteboard.http.response.GetUploadTokenResponse;
import renrarix.whiteboard.http.response.InviteResponse;
import renrarix.whiteboard.http.response.QNUploadFileResponse;
import renrarix.whiteboard.http.response.SyncStateResponse;
import renrarix.whiteboard.ui.activity.RingActivity;
import renrarix.whiteboard.ui.activity.WhiteBoardActivity;
import renrarix.whiteboard.util.WbUtil;
import renrarix.whiteboard.xmpp.Smack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import util.base.BroadcastManager;
import util.base.HandlerCallback;
import util.base.LogUtil;
import util.base.NormalHandler;
import util.base.StringUtil;
import util.http.HttpCallback;
import util.http.HttpEntity;
import util.http.HttpManager;
import util.http.HttpResponse;
import util.http.HttpTask;
import util.ud.FileCallback;
import util.ud.FileEntity;
import util.ud.FileUploadManager;
import util.widget.ToastUtil;

/**
 * 远程同屏管理类
 */
public class WhiteBoardManager implements HandlerCallback {
    /**
     * Lazily created singleton that the static methods read directly. showLoadingView,
     * dismissLoadingView and uploadImage throw NullPointerException unless getInstance has already
     * run.
     */
    public static WhiteBoardManager whiteBoardManager;
    /**
     * Non-null while a session counts as active: set on invite success or by startXmpp, and nulled
     * by clearXmppConnectionInfo. Every send method, isXmppConnecting, getDialogId and
     * checkDialogId depend on it.
     */
    private XmppConnectionInfoEntity xmppConnectionInfoEntity;
    /**
     * True when this device started the call. It is set true after the requester's XMPP login
     * succeeds and false after the responder's login succeeds. sendMessage uses it to pick the
     * recipient, and isForbid uses it to pick the local role.
     */
    private boolean requester;

    /**
     * What codes for handleMessage: MSG_HTTP carries an HttpResponse in obj, while the two XMPP
     * codes carry nothing.
     */
    public static final int MSG_HTTP = 101;
    public static final int MSG_XMPP_SUCCESS = 102;
    public static final int MSG_XMPP_FAIL = 103;
    /**
     * Action code passed to BroadcastManager.getFullAction when requestBye broadcasts that the
     * whiteboard screen should close.
     */
    public static final int ACTION_WHITEBOARD_FINISH = 121;
    /**
     * Context from the first getInstance call; later calls with another context do not replace it.
     */
    private Context context;
    private NormalHandler<HandlerCallback> handler;
    /**
     * At most one loading dialog is tracked; both show methods dismiss and replace the previous
     * one.
     */
    private ProgressDialog progressDialog;

    public XmppConnectionInfoEntity getXmppConnectionInfoEntity() {
        return xmppConnectionInfoEntity;
    }

    /**
     * Private so that instances come only from getInstance. The handler is created here with this
     * object as its callback, so posted messages reach handleMessage.
     */
    private WhiteBoardManager(Context ctx) {
        context = ctx;
        handler = new NormalHandler<>(this);
    }

    /**
     * Synchronized so that two threads cannot both see null and create two instances. The first
     * ctx wins: calling with an activity and then with a service keeps the activity.
     */
    public static synchronized WhiteBoardManager getInstance(Context ctx) {
        if (whiteBoardManager == null)
            whiteBoardManager = new WhiteBoardManager(ctx);

        return whiteBoardManager;
    }

    /**
     * 显示等待bar
     */
    public static void showLoadingView(Context ctx) {
        // Dismissing first keeps an earlier dialog from staying on screen with no reference left
        // to close it.
        if (whiteBoardManager.progressDialog != null) {
            dismissLoadingView();
        }
        whiteBoardManager.progressDialog = new ProgressDialog(ctx);
        // Uses the fixed loading string resource; the overload below takes a custom message and a
        // cancel listener instead.
        whiteBoardManager.progressDialog.setMessage(ctx.getString(R.string.widget_lv_header_hint_loading));
        whiteBoardManager.progressDialog.show();
    }

    /**
     * 显示等待bar
     */
    public static void showLoadingView(Context ctx, String msg, DialogInterface.OnCancelListener listener) {
        if (whiteBoardManager.progressDialog != null) {
            dismissLoadingView();
        }
        whiteBoardManager.progressDialog = new ProgressDialog(ctx);
        whiteBoardManager.progressDialog.setMessage(msg);
        whiteBoardManager.progressDialog.setOnCancelListener(listener);
        whiteBoardManager.progressDialog.show();
    }

    /**
     * 取消等待bar
     */
    public static void dismissLoadingView() {
        // Works when no dialog exists or it is already hidden. The field is cleared either way, so
        // the next show starts fresh.
        if (whiteBoardManager.progressDialog != null && whiteBoardManager.progressDialog.isShowing()) {
            whiteBoardManager.progressDialog.dismiss();
        }
        whiteBoardManager.progressDialog = null;
    }

    /**
     * 开始白板流程<br/>
     * 获取呼叫状态 -》 查询学生手机cid -》 http请求远程同屏 -》 xmpp登录 -》 进入白板页面
     */
    public static void startWhiteBoard(Context ctx, WhiteBoardRequestEntity entity) {
        // Ensures the singleton exists before whiteBoardManager.httpCallback and the loading
        // dialog are used below.
        getInstance(ctx);
        // The local device id becomes the requester's cid, which is carried through the whole
        // chain. Without it the call is refused with a toast and no request is made.
        String cid = WbUtil.getDeviceId(ctx);
        if (StringUtil.isEmpty(cid))
            ToastUtil.showToast(ctx, R.string.whiteboard_cid_none);
        else {
            entity.setRequestCid(cid);
            // Asks HttpManager to cancel outstanding requests, so leftover responses from an
            // earlier attempt do not feed into this chain.
            HttpManager.cancelAllRequest();
            showLoadingView(ctx);
            GetCallStateRequest request = new GetCallStateRequest(ctx, entity.getToken(), entity.getResponseSn());
            GetCallStateResponse response = new GetCallStateResponse(HhwbHttpEntity.class, ctx);
            // The request entity rides on the response object, so onHttpSuccess can read it back
            // and build the next request.
            response.setWhiteBoardRequestEntity(entity);
            HttpManager.startRequest(ctx, request, response, whiteBoardManager.httpCallback);
        }
    }

    // <editor-fold desc="请求处理">

    @Override
    public void handleMessage(Message msg) {
        // Runs on the thread that services the handler, not on the HTTP or login threads that
        // posted the message.
        switch (msg.what) {
            case MSG_HTTP:
                onHttpCompleteForUi((HttpResponse) msg.obj);
                break;
            case MSG_XMPP_SUCCESS:
                try {
                    Intent i = new Intent(context, WhiteBoardActivity.class);
                    i.putExtra("extra_requester", true);
                    // The flag lets startActivity work when the stored context is not an Activity;
                    // Android rejects such a start without it.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MSG_XMPP_FAIL:
                // Reached after the requester's login failed; requestBye has already been called
                // from the login thread.
                ToastUtil.showToast(context, R.string.whiteboard_http_err_service_exception);
                break;
        }
    }

    /**
     * 处理http请求返回的消息
     */
    private void onHttpCompleteForUi(HttpResponse response) {
        // There are two failure layers: a transport-level task error, or a response that arrived
        // but whose entity reports isSuccess false.
        HttpResponse.TaskError taskError = response.getTaskError();
        if (taskError != HttpResponse.TaskError.NONE) {// 请求出错
            ToastUtil.showToast(whiteBoardManager.context, response.getTaskErrorMessage());
            dismissLoadingView();

            // An image upload has a listener waiting on this request. It must be told of the
            // failure, or the caller never learns that the upload ended.
            if (response instanceof GetUploadTokenResponse) {
                GetUploadTokenResponse uploadTokenResponse = (GetUploadTokenResponse) response;
                WhiteBoardActivity.ImageUploadStatusListener imageUploadStatusListener = uploadTokenResponse.getImageUploadStatusListener();
                imageUploadStatusListener.imageUploadFail();
            }
        } else {
            HttpEntity baseEntity = response.getBaseEntity();
            if (baseEntity.isSuccess()) {
                onHttpSuccess(response);
            } else {
                // An invalid token is handled separately: a dialog replaces the toast, and its
                // button broadcasts the action built from code 1. The early return also skips the
                // toast and the upload listener below.
                if (baseEntity instanceof HhwbHttpEntity) {
                    HhwbHttpEntity hhwbHttpEntity = (HhwbHttpEntity) baseEntity;
                    if (hhwbHttpEntity.isTokenInvalid()) {
                        dismissLoadingView();
                        WbUtil.showTokenInvalidDialog(whiteBoardManager.context, baseEntity.getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intentWhiteBoardFinish = new Intent(BroadcastManager.getFullAction(whiteBoardManager.context, 1));
                                whiteBoardManager.context.sendBroadcast(intentWhiteBoardFinish);
                            }
                        });
                        return;
                    }
                }

                ToastUtil.showToast(whiteBoardManager.context, baseEntity.getMessage());
                dismissLoadingView();

                // Same listener notification as for task errors, so both failure layers end an
                // upload the same way.
                if (response instanceof GetUploadTokenResponse) {
                    GetUploadTokenResponse uploadTokenResponse = (GetUploadTokenResponse) response;
                    WhiteBoardActivity.ImageUploadStatusListener imageUploadStatusListener = uploadTokenResponse.getImageUploadStatusListener();
                    imageUploadStatusListener.imageUploadFail();
                }
            }
        }
    }

    /**
     * 退出白板（挂断）
     */
    public void requestBye(int byeCause) {
        // Does nothing when no session exists, so a second call after teardown sends no further
        // bye.
        if (xmppConnectionInfoEntity != null) {
            DialogRequestEntity dialogRequestEntity = new DialogRequestEntity("bye",
                    xmppConnectionInfoEntity.getRequester(), xmppConnectionInfoEntity.getResponser(),
                    xmppConnectionInfoEntity.getDialogId(), byeCause);
            // The bye carries the dialog id and the cause. Local state is cleared right after the
            // request is queued, which makes isXmppConnecting return false and turns every send
            // method into a no-op.
            ByeRequest byeRequest = new ByeRequest(context, dialogRequestEntity);
            ByeResponse byeResponse = new ByeResponse(WbHttpEntity.class, context);
            // No callback is passed, so the result never reaches handleMessage and local teardown
            // goes ahead without waiting for it.
            HttpManager.startRequest(context, byeRequest, byeResponse);

            //退出白板
            clearXmppConnectionInfo();

            // 广播退出本界面
            Intent intentWhiteBoardFinish = new Intent(BroadcastManager.getFullAction(context, ACTION_WHITEBOARD_FINISH));
            context.sendBroadcast(intentWhiteBoardFinish);
        }
    }

    /**
     * 请求成功后操作
     */
    protected void onHttpSuccess(HttpResponse response) {
        // Each branch handles one step of the chain and starts the next, and the response subclass
        // identifies the step. The order is call state, then cid lookup, then invite, then XMPP
        // login; the upload-token branch belongs to the separate uploadImage flow.
        if (response instanceof GetCallStateResponse) {
            //呼叫状态返回

            GetCallStateResponse getCallStateResponse = (GetCallStateResponse) response;
            // The call-state content is not inspected: success alone moves the chain on.
            WhiteBoardRequestEntity whiteBoardRequestEntity = getCallStateResponse.getWhiteBoardRequestEntity();

            //查询学生手机cid
            GetSNCidRequest getSNCidRequest = new GetSNCidRequest(context, whiteBoardRequestEntity.getToken(),
                    whiteBoardRequestEntity.getResponseSn());
            GetSNCidResponse getSNCidResponse = new GetSNCidResponse(CidEntity.class, context);
            getSNCidResponse.setWhiteBoardRequestEntity(whiteBoardRequestEntity);
            HttpManager.startRequest(context, getSNCidRequest, getSNCidResponse, whiteBoardManager.httpCallback);
        } else if (response instanceof GetSNCidResponse) {
            //获取cid返回

            GetSNCidResponse getSNCidResponse = (GetSNCidResponse) response;
            // The responder's cid comes from this lookup, while the requester's cid was set in
            // startWhiteBoard from the device id.
            CidEntity cidEntity = (CidEntity) getSNCidResponse.getBaseEntity();
            WhiteBoardRequestEntity whiteBoardRequestEntity = getSNCidResponse.getWhiteBoardRequestEntity();

            //远程同屏
            WbUserEntity requester = new WbUserEntity(whiteBoardRequestEntity.getRequestSn(),
                    whiteBoardRequestEntity.getRequestName(), whiteBoardRequestEntity.getRequestAvatar(),
                    whiteBoardRequestEntity.getRequestCid());
            WbUserEntity responser = new WbUserEntity(whiteBoardRequestEntity.getResponseSn(),
                    whiteBoardRequestEntity.getResponseName(), whiteBoardRequestEntity.getResponseAvatar(),
                    cidEntity.getCid());
            // The invite response body is parsed into XmppConnectionInfoEntity, which supplies the
            // dialog id and the XMPP server details.
            DialogRequestEntity dialogRequestEntity = new DialogRequestEntity("invite",
                    requester, responser);
            InviteRequest inviteRequest = new InviteRequest(context, dialogRequestEntity);
            InviteResponse inviteResponse = new InviteResponse(XmppConnectionInfoEntity.class, context);
            inviteResponse.setRequester(requester);
            inviteResponse.setResponser(requester);
            HttpManager.startRequest(context, inviteRequest, inviteResponse, whiteBoardManager.httpCallback);
        } else if (response instanceof InviteResponse) {
            //远程同屏 请求返回

            //关闭等待界面
            dismissLoadingView();
            // The loading dialog above closes as soon as the invite answers, before the login has
            // finished.
            final InviteResponse inviteResponse = (InviteResponse) response;
            final XmppConnectionInfoEntity xmppConnectionInfoEntity = (XmppConnectionInfoEntity) inviteResponse.getBaseEntity();
            // Stored before the login so the session counts as active. If the login fails,
            // requestBye uses this info to send the bye and then clears it.
            this.xmppConnectionInfoEntity = xmppConnectionInfoEntity;
            // The login runs on a new thread, and its outcome is posted back through the handler
            // as MSG_XMPP_SUCCESS or MSG_XMPP_FAIL.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Logs in as the requester's id. The port arrives as a string, so a
                        // non-numeric value throws NumberFormatException and lands in the catch
                        // like any other login failure.
                        Smack.getInstance().login(inviteResponse.getRequester().getId(), "<xmpp-password>",
                                xmppConnectionInfoEntity.getOpenfireService(),
                                xmppConnectionInfoEntity.getOpenfireHost(),
                                Integer.parseInt(xmppConnectionInfoEntity.getOpenfirePort()));

                        //进入白板
                        whiteBoardManager.handler.sendEmptyMessage(MSG_XMPP_SUCCESS);
                        whiteBoardManager.requester = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure tears the session down with bye cause 7 before the failure
                        // message is posted.
                        requestBye(7);
                        whiteBoardManager.handler.sendEmptyMessage(MSG_XMPP_FAIL);
                    }
                }
            }).start();
        } else if (response instanceof GetUploadTokenResponse) {
            // 请求七牛token成功

            GetUploadTokenResponse uploadTokenResponse = (GetUploadTokenResponse) response;
            // The token entity supplies both the upload key and the token for the storage request.
            final QNTokenEntity qnTokenEntity = (QNTokenEntity) uploadTokenResponse.getBaseEntity();
            String path = uploadTokenResponse.getPath();
            final WhiteBoardActivity.ImageUploadStatusListener imageUploadStatusListener = uploadTokenResponse.getImageUploadStatusListener();

            // 获取token成功后，上传文件
            try {
                LogUtil.e("path", path + "");
                // Splits the local path at its last slash: "/sdcard/a/img.png" gives index 9, file
                // name "img.png" and directory "/sdcard/a/". With no slash the index is -1, so the
                // whole path becomes the name and the directory is empty.
                int index = path.lastIndexOf("/");
                String fileName = path.substring(index + 1, path.length());
                QNUploadFileRequest QNUpLoadFileRequest = new QNUploadFileRequest(qnTokenEntity.getKey(),
                        qnTokenEntity.getToken(), fileName, path);
                QNUploadFileResponse qnUploadFileResponse = new QNUploadFileResponse(QNUploadEntity.class, context);
                FileEntity fileEntity = new FileEntity(QNUpLoadFileRequest, qnUploadFileResponse,
                        path.substring(0, index + 1), fileName);
                fileEntity.addFileCallback(new FileCallback() { // 上传文件回调

                    @Override
                    public void notifyFileStatus(FileEntity fileEntity) {
                        // FAIL and CANCEL both count as failure. Other statuses fall through both
                        // branches, so the listener hears only these final outcomes.
                        if (fileEntity.getFileLoadStatus() == FileEntity.FileStatus.FAIL || fileEntity.getFileLoadStatus() == FileEntity.FileStatus.CANCEL) {
                            imageUploadStatusListener.imageUploadFail();
                        } else if (fileEntity.getFileLoadStatus() == FileEntity.FileStatus.SUCCESS) {
                            // 上传成功
                            QNUploadEntity qnUploadEntity = (QNUploadEntity) fileEntity.getHttpResponse().getBaseEntity();
                            // The public URL is the prefix from the whiteboard.bucket system
                            // property, or the fixed default, followed by the key the upload
                            // returned.
                            String url = System.getProperty("whiteboard.bucket", "http://upload-bucket.example/") + qnUploadEntity.getKey();
                            imageUploadStatusListener.imageUploadComplete(url);
                        }
                    }
                });
                FileUploadManager.requestUploadFile(context, fileEntity);
            } catch (Exception e) {
                // A null path, or any exception while setting up the upload, lands here and is
                // reported as a failed upload.
                e.printStackTrace();
                imageUploadStatusListener.imageUploadFail();
            }
        }
    }
    // </editor-fold>

    /**
     * 清空xmpp连接信息
     */
    public void clearXmppConnectionInfo() {
        // Only forgets local state; it sends no bye and does not log out of XMPP.
        xmppConnectionInfoEntity = null;
    }

    /**
     * 远程同屏通信是否连接中
     */
    public static boolean isXmppConnecting(Context ctx) {
        getInstance(ctx);
        // True as soon as connection info is stored, including while a login is still in progress.
        return whiteBoardManager.xmppConnectionInfoEntity != null;
    }

    /**
     * 远程同屏通信，被请求者login
     */
    public static void startXmpp(Context ctx, final XmppConnectionInfoEntity xmppConnectionInfoEntity) {
        getInstance(ctx);
        // Stored before the login, so isXmppConnecting is already true and ringWhiteBoard ignores
        // further invites while this one connects.
        whiteBoardManager.xmppConnectionInfoEntity = xmppConnectionInfoEntity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The responder logs in as the responser's id. On failure it sends bye cause
                    // 7, which also clears the stored info and broadcasts the finish action.
                    // Unlike the requester path, no MSG_XMPP_FAIL is posted.
                    Smack.getInstance().login(xmppConnectionInfoEntity.getResponser().getId(), "<xmpp-password>",
                            xmppConnectionInfoEntity.getOpenfireService(),
                            xmppConnectionInfoEntity.getOpenfireHost(),
                            Integer.parseInt(xmppConnectionInfoEntity.getOpenfirePort()));

                    // Set only after a successful login.
                    whiteBoardManager.requester = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    whiteBoardManager.requestBye(7);
                }
            }
        }).start();

    }

    /*
     * ==========发送消息部分===========
     */

    /**
     * 是否会话标志
     */
    public static void sendDialogMessage(Context ctx, XDialogEntity.Action action) {
        getInstance(ctx);
        // Does nothing without a session. Both users are copied into XUserEntity, so the message
        // carries the ids, names, avatars and channel ids of both ends.
        if (whiteBoardManager.xmppConnectionInfoEntity != null) {
            WbUserEntity requester = whiteBoardManager.xmppConnectionInfoEntity.getRequester();
            XUserEntity requester1 = new XUserEntity(requester.getId(), requester.getName(),
                    requester.getAvatar(), requester.getChannelId());
            WbUserEntity responser = whiteBoardManager.xmppConnectionInfoEntity.getResponser();
            XUserEntity responser1 = new XUserEntity(responser.getId(), responser.getName(),
                    responser.getAvatar(), responser.getChannelId());
            XDialogEntity ping = new XDialogEntity(whiteBoardManager.xmppConnectionInfoEntity.getDialogId(),
                    action, requester1, responser1);
            sendMessage(ctx, ping);
        }
    }

    /**
     * 发送画线消息
     */
    public static void sendDrawMessage(Context ctx, int localId, int screenId, int action, float x, float y,
                                       int color, float writeSize, int width, int height) {
        getInstance(ctx);
        if (whiteBoardManager.xmppConnectionInfoEntity != null) {
            // Each call sends one point, so a stroke is a sequence of calls.
            // XDrawEntity.Action.fromEventAction maps the touch action for each point.
            List<PointF> points = new ArrayList<PointF>();
            points.add(new PointF(x, y));
            XDrawEntity xDo = new XDrawEntity(whiteBoardManager.xmppConnectionInfoEntity.getDialogId(), localId, screenId
                    , XDrawEntity.Action.fromEventAction(action), XDrawEntity.Type.path, points, color, writeSize,
                    width, height);
            // Sent before the cmd is changed, so the peer gets the original cmd and only the
            // history entry carries the offset. For example, a cmd of 5 is sent as 5 and saved as
            // 200005.
            sendMessage(ctx, xDo);

            // 保存历史记录时cmd加200000
            xDo.setCmd(200000 + xDo.getCmd());
            // The history key is the current time in milliseconds as a string, so two saves within
            // the same millisecond get the same key.
            SaveHistoryManager.addMessage(ctx, System.currentTimeMillis() + "", xDo.toJsonObject().toString());
        }
    }

    /**
     * 发送图片消息
     */
    public static void sendImageMessage(Context ctx, boolean response, List<XUrlEntity> imageUrl) {
        getInstance(ctx);
        if (whiteBoardManager.xmppConnectionInfoEntity != null) {
            XDrawEntity xDo = new XDrawEntity(whiteBoardManager.xmppConnectionInfoEntity.getDialogId(),
                    imageUrl, response, XDrawEntity.Type.image);
            // Uses the same send-then-offset order as drawing, so only the saved copy has the
            // shifted cmd.
            sendMessage(ctx, xDo);

            // 保存历史记录时cmd加200000
            xDo.setCmd(200000 + xDo.getCmd());
            SaveHistoryManager.addMessage(ctx, System.currentTimeMillis() + "", xDo.toJsonObject().toString());
        }
    }

    /**
     * 发送擦除画线消息
     */
    public static void sendEraseMessage(Context ctx, int localId, int screenId, int action, float x, float y
            , float writeSize, int width, int height) {
        getInstance(ctx);
        if (whiteBoardManager.xmppConnectionInfoEntity != null) {
            List<PointF> points = new ArrayList<PointF>();
            points.add(new PointF(x, y));
            // Eraser path: like drawing but with no color, and one point per call.
            XEraseEntity xEo = new XEraseEntity(whiteBoardManager.xmppConnectionInfoEntity.getDialogId(), localId,
                    screenId, XEraseEntity.Action.fromEventAction(action), XEraseEntity.Type.path, points, writeSize,
                    width, height);
            sendMessage(ctx, xEo);

            // 保存历史记录时cmd加200000
            xEo.setCmd(200000 + xEo.getCmd());
            SaveHistoryManager.addMessage(ctx, System.currentTimeMillis() + "", xEo.toJsonObject().toString());
        }
    }

    /**
     * 发送擦除所有画线消息
     */
    public static void sendClearScreenMessage(Context ctx, int screenId, float left, float top, float right, float bottom
            , float writeSize, int width, int height) {
        getInstance(ctx);
        if (whiteBoardManager.xmppConnectionInfoEntity != null) {
            List<PointF> points = new ArrayList<PointF>();
            // Clear-screen uses a rectangle erase defined by two corner points, left-top followed
            // by right-bottom.
            points.add(new PointF(left, top));
            points.add(new PointF(right, bottom));
            XEraseEntity xEo = new XEraseEntity(whiteBoardManager.xmppConnectionInfoEntity.getDialogId(), screenId,
                    XEraseEntity.Type.rect, points, writeSize, width, height);
            sendMessage(ctx, xEo);

            // 保存历史记录时cmd加200000
            xEo.setCmd(200000 + xEo.getCmd());
            SaveHistoryManager.addMessage(ctx, System.currentTimeMillis() + "", xEo.toJsonObject().toString());
        }
    }

    /**
     * 发送滚动屏幕
     */
    public static void sendScrollMessage(Context ctx, float offsetY) {
        getInstance(ctx);
        // Scrolling is the only send gated by isForbid; when it is forbidden, nothing is sent or
        // saved.
        if (whiteBoardManager.xmppConnectionInfoEntity != null && !isForbid(ctx)) {
            XScrollEntity xScrollEntity = new XScrollEntity(whiteBoardManager.xmppConnectionInfoEntity.getDialogId(),
                    offsetY);
            // Unlike the other sends, the scroll history entry keeps its cmd unchanged.
            sendMessage(ctx, xScrollEntity);

            // 滚动消息
            SaveHistoryManager.addMessage(ctx, System.currentTimeMillis() + "", xScrollEntity.toJsonObject().toString());
        }
    }

    /**
     * 发送消息
     */
    public static void sendMessage(Context ctx, XEntity xEntity) {
        getInstance(ctx);
        if (whiteBoardManager.xmppConnectionInfoEntity != null) {
            // Routes to the other party: the requester sends to the responser's id and the
            // responder sends to the requester's id. The payload is the entity's JSON sent as a
            // chat-type Smack message.
            if (whiteBoardManager.requester) {
                Smack.getInstance().sendMessage(whiteBoardManager.xmppConnectionInfoEntity.getResponser().getId(),
                        xEntity.toJsonObject().toString(), org.jivesoftware.smack.packet.Message.Type.chat);
            } else {
                Smack.getInstance().sendMessage(whiteBoardManager.xmppConnectionInfoEntity.getRequester().getId(),
                        xEntity.toJsonObject().toString(), org.jivesoftware.smack.packet.Message.Type.chat);
            }
        }
    }

    /**
     * 是否禁止操作
     */
    private static boolean isForbid(Context ctx) {
        // Returns true in exactly two of the eight role combinations: when this device's party is
        // not a teacher and the other party is. It also returns false when there is no session.
        boolean result = false;
        getInstance(ctx);
        if (whiteBoardManager.xmppConnectionInfoEntity != null) {
            WbUserEntity requester = whiteBoardManager.xmppConnectionInfoEntity.getRequester();
            WbUserEntity responser = whiteBoardManager.xmppConnectionInfoEntity.getResponser();
            // Example: the requester id is a teacher by isTeacher, the responser's is not, and
            // this device is the responder. The else branch's first test matches, so the result is
            // true.
            if (whiteBoardManager.requester) {
                // 申请者
                if (isTeacher(requester.getId()) && !isTeacher(responser.getId()))
                    result = false; // 不禁止操作
                else if (!isTeacher(requester.getId()) && !isTeacher(responser.getId()))
                    result = false;
                else if (!isTeacher(requester.getId()) && isTeacher(responser.getId()))
                    result = true;
                else if (isTeacher(requester.getId()) && isTeacher(responser.getId()))
                    result = false;
            } else {
                // 应答者
                if (isTeacher(requester.getId()) && !isTeacher(responser.getId()))
                    result = true;
                else if (!isTeacher(requester.getId()) && !isTeacher(responser.getId()))
                    result = false;
                else if (!isTeacher(requester.getId()) && isTeacher(responser.getId()))
                    result = false;
                else if (isTeacher(requester.getId()) && isTeacher(responser.getId()))
                    result = false;
            }
        }
        return result;
    }

    public static boolean isTeacher(String id) {
        // Checks the seventh character, at index 6. "ab12341x" has "1" there and returns true,
        // while null, empty or shorter ids return false.
        if (!StringUtil.isEmpty(id) && id.length() >= 7)
            return "1".equals(id.substring(6, 7));
        return false;
    }

    /**
     * 校验是否是同一个会话
     */
    public static boolean checkDialogId(Context ctx, String dialogId) {
        boolean result = false;
        // False for empty input, for no session, or for an empty stored dialog id; otherwise a
        // plain string equality test.
        if (!StringUtil.isEmpty(dialogId)) {
            getInstance(ctx);
            if (whiteBoardManager.xmppConnectionInfoEntity != null
                    && !StringUtil.isEmpty(whiteBoardManager.xmppConnectionInfoEntity.getDialogId())) {
                result = dialogId.equals(whiteBoardManager.xmppConnectionInfoEntity.getDialogId());
            }
        }
        return result;
    }

    /**
     * 获取会话id
     */
    public static String getDialogId(Context ctx) {
        getInstance(ctx);
        // Returns an empty string rather than null when there is no session.
        String dialogId = "";
        if (whiteBoardManager.xmppConnectionInfoEntity != null) {
            dialogId = whiteBoardManager.xmppConnectionInfoEntity.getDialogId();
        }
        return dialogId;
    }

    /**
     * 获取时间
     */
    public static String getTime(long time) {
        // The input is taken in seconds. For 3725: hour 1, minute (3725 % 3600) / 60 = 2, second
        // 5, giving "01:02:05". Hours above 99 print all their digits, so 360000 gives
        // "100:00:00".
        String strTime = "";
        long hi = 60 * 60;

        long hour = time / hi;
        if (hour < 10) {
            strTime += "0";
        }
        strTime += hour + ":";

        long minute = time % hi / 60;
        if (minute < 10) {
            strTime += "0";
        }
        strTime += minute + ":";

        long second = time % 60;
        if (second < 10) {
            strTime += "0";
        }
        strTime += second;

        return strTime;
    }

    /**
     * 白板页面侧边框显示动画效果
     */
    public static void whiteBoardAnimationShow(Context ctx, final View view) {
        // isShown is false when the view or any ancestor is hidden, so a panel already visible is
        // not restarted.
        if (!view.isShown()) {
            view.setVisibility(View.VISIBLE);
            Animation in = AnimationUtils.loadAnimation(ctx, R.anim.whiteboard_left_ll_enter);
            view.startAnimation(in);
        }
    }

    /**
     * 白板页面侧边框隐藏动画效果
     */
    public static void whiteBoardAnimationHide(Context ctx, final View view) {
        if (view.isShown()) {
            Animation out = AnimationUtils.loadAnimation(ctx, R.anim.whiteboard_left_ll_exit);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility is cleared only when the exit animation ends, so the panel stays
                    // drawn while it animates out.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(out);
        }
    }

    /**
     * 显示提示动画
     */
    public static void showPromptAnimation(final Context context, final View view) {
        // Made visible before the enter animation, which chains into the exit animation when it
        // ends; the view finishes GONE.
        view.setVisibility(View.VISIBLE);
        Animation enter = AnimationUtils.loadAnimation(context, R.anim.whiteboard_center_iv_enter);
        enter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation exit = AnimationUtils.loadAnimation(context, R.anim.whiteboard_center_iv_exit);
                exit.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(exit);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(enter);
    }

    /**
     * 显示挂断对话框
     */
    public static void showHangupDialog(final Context context, final View.OnClickListener confirmClickListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .create();
        // Not cancelable, so back presses and outside taps do nothing; only the two buttons close
        // it.
        dialog.setCancelable(false);
        // show comes before setContentView because AlertDialog installs its own content when first
        // shown, which would replace a layout set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.whiteboard_transparent);
        window.setContentView(R.layout.whiteboard_hangup_dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A light 0.1 dim behind the dialog, which takes effect through FLAG_DIM_BEHIND.
        lp.dimAmount = 0.1f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        AppCompatButton btnConfirm = (AppCompatButton) window.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the caller's listener runs, and a null listener is
                // allowed.
                dialog.dismiss();

                if (confirmClickListener != null) {
                    confirmClickListener.onClick(view);
                }
            }
        });

        AppCompatButton btnCancel = (AppCompatButton) window.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 上传图片
     */
    public static void uploadImage(Context ctx, String url, WhiteBoardActivity.ImageUploadStatusListener uploadStatusListener) {
        // 先获取token，再上传
        GetUploadTokenRequest uploadTokenRequest = new GetUploadTokenRequest(ctx);
        // The path and listener travel on the response. After the token arrives, onHttpSuccess
        // reads them to start the actual upload, and onHttpCompleteForUi calls the listener's
        // failure method if the token request fails.
        GetUploadTokenResponse uploadTokenResponse = new GetUploadTokenResponse(QNTokenEntity.class, ctx);
        uploadTokenResponse.setPath(url);
        uploadTokenResponse.setImageUploadStatusListener(uploadStatusListener);
        HttpManager.startRequest(ctx, uploadTokenRequest, uploadTokenResponse, whiteBoardManager.httpCallback);
    }

    /**
     * 请求状态返回
     */
    private HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onHttpComplete(HttpTask task) {
            HttpResponse response = task.getHttpResponse();
            Message msg = new Message();
            msg.what = MSG_HTTP;
            msg.obj = response;
            // Hands each completed task to handleMessage as MSG_HTTP, instead of processing it on
            // the callback's thread.
            handler.sendMessage(msg);
        }
    };

    /**
     * 获取通信情况
     */
    public void checkDialogStatus(Context ctx, HttpCallback callback) {
        // Uses the caller's callback, so the sync-state result bypasses handleMessage; nothing is
        // sent without a session.
        if (xmppConnectionInfoEntity != null) {
            DialogRequestEntity dialogRequestEntity = new DialogRequestEntity("syncState",
                    xmppConnectionInfoEntity.getRequester(), xmppConnectionInfoEntity.getResponser(),
                    xmppConnectionInfoEntity.getDialogId());
            SyncStateRequest syncStateRequest = new SyncStateRequest(ctx, dialogRequestEntity);
            SyncStateResponse syncStateResponse = new SyncStateResponse(SyncStateEntity.class, ctx);
            HttpManager.startRequest(ctx, syncStateRequest, syncStateResponse, callback);
        }
    }

    // 收到邀请时打开响铃页面，已在会话中则忽略新的邀请
    public static void ringWhiteBoard(Context ctx, String message) {
        try {
            // The message must be JSON whose action is "invite"; malformed JSON is only logged.
            // The parsed info is handed to RingActivity and is not stored here.
            JSONObject jsonObject = new JSONObject(message);
            if (!jsonObject.isNull("action") && "invite".equals(jsonObject.getString("action"))) {
                if (!isXmppConnecting(ctx)) {
                    XmppConnectionInfoEntity xmppConnectionInfoEntity = new XmppConnectionInfoEntity();
                    xmppConnectionInfoEntity.parseEntity(message);
                    Intent intent = new Intent(ctx, RingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("extra_xmpp_connection_info", xmppConnectionInfoEntity);
                    ctx.startActivity(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
