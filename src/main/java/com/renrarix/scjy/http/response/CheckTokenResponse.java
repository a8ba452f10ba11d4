/*
 * Stores the result of a password or token check locally: if the task finished without error and
 * the parsed person entity reports code 0, it copies the real name from the embedded main-page
 * user info into the entity, then saves the login time, bind flags, account and feature
 * permissions. A task error or a nonzero code leaves all stored state unchanged.
 */
package com.renrarix.scjy.http.response;

import android.content.Context;

import com.renrarix.scjy.data.entity.MainPageInfoListEntity;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;

/**
 * 通过密码或token获取个人信息
 * 
 */
public class CheckTokenResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0; it is only stored and read back here and does not affect saveDataToDB.
     */
    private int mRequestType = 0;

    public CheckTokenResponse() {

    }

    public void setRequestType(int requestType) {
        this.mRequestType = requestType;
    }

    public int getRequestType() {
        return mRequestType;
    }

    @Override
    public void saveDataToDB(Context context, Thread workThread) throws Exception {
        if (getTaskError() == AsyncTask.TaskError.NONE) {
            // The cast relies on this response's base entity being a PersonEntity.
            PersonEntity personEntity = (PersonEntity) getBaseEntity();
            if (personEntity.getCode() == 0) {
                MainPageInfoListEntity entity = new MainPageInfoListEntity();
                entity.parseEntity(personEntity.getMainPageUserInfo());
                // Only the first info entry's real name is taken, so the parsed list must hold at
                // least one entry.
                String realName = entity.getMainPageInfoEntity().get(0).getRealName();
                personEntity.setRealName(realName);
                // 保存时间戳
                ShareManager.setLoginTimestamp(context, System.currentTimeMillis());
                // A successful check always sets forced binding on and forced unbinding off
                // together.
                ShareManager.setForceBind(context, true);
                ShareManager.setForceUnbind(context, false);
                GlobalManager.setAccount(context, personEntity);
                ShareManager.setLoginFunList(context, personEntity.getFunList());
                ShareManager.setClientShowSetSMS(context, personEntity.isClientShowSetSMS());
                ShareManager.setAllowSendAudioChat(context, personEntity.isClientSendAudioChat());
                ShareManager.setAllowSendVideoChat(context, personEntity.isClientSendVideoChat());
                ShareManager.setShowPersonalAdd(context, personEntity.isShowPersonalAdd());
                ShareManager.setAllowSendVideoSms(context, personEntity.isClientSendVideoSms());
            }
        }
    }
}
