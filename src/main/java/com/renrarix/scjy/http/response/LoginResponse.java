/*
 * Holds the school code, user name and password of a login request and, once the response arrives,
 * stores the new login session. saveDataToDB acts only when the task finished without error and
 * the parsed PersonEntity reports code 0. It then copies the real name from the first main-page
 * user info entry, tears down the HTTP, download and global managers, and clears the previous
 * account. Finally it writes the new account, feature flags and credentials to shared settings and
 * the account database.
 */
package com.renrarix.scjy.http.response;

import android.content.Context;

import com.renrarix.scjy.data.database.HHAccountSet;
import com.renrarix.scjy.data.entity.MainPageInfoListEntity;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.network.downloads.FileDownloadManager;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;

public class LoginResponse extends HttpResponse {
    private static final long serialVersionUID = 1L;

    /**
     * The three credential fields are kept so saveDataToDB can persist them after the response is
     * parsed.
     */
    private String mSchoolCode;

    private String mUserName;

    private String mPassWord;

    public LoginResponse(String schoolCode, String userName, String passWord) {
        mSchoolCode = schoolCode;
        mUserName = userName;
        mPassWord = passWord;
    }

    public String getSchoolCode() {
        return mSchoolCode;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassWord() {
        return mPassWord;
    }

    @Override
    public void saveDataToDB(Context context, Thread thread) throws Exception {
        if (getTaskError() == AsyncTask.TaskError.NONE) {
            PersonEntity entity = (PersonEntity) getBaseEntity();

            // Only code 0 counts as success; any other code leaves all stored state untouched.
            if (entity.getCode() == 0) {
                MainPageInfoListEntity mainPageInfoListEntity = new MainPageInfoListEntity();
                mainPageInfoListEntity.parseEntity(entity.getMainPageUserInfo());
                // get(0) needs at least one entry; an empty list throws here before any manager is
                // torn down or anything is stored.
                String realName = mainPageInfoListEntity.getMainPageInfoEntity().get(0).getRealName();
                entity.setRealName(realName);

                // The managers are destroyed before GlobalManager.setAccount, so the new account
                // is not mixed with state from the previous session.
                HttpManager.destory();
                FileDownloadManager.destory();
                GlobalManager.destory();

                ShareManager.setAccount(context, "");
                ShareManager.setTcpConnectionInfo(context, "");
                ShareManager.setLoginTimestamp(context, System.currentTimeMillis());
                // 默认强制绑定终端
                ShareManager.setForceBind(context, true);
                // 默认不强制解绑终端
                ShareManager.setForceUnbind(context, false);

                GlobalManager.setAccount(context, entity);
                ShareManager.setLoginFunList(context, entity.getFunList());
                ShareManager.setUserInfo(context, mSchoolCode, mUserName, mPassWord);
                ShareManager.setClientShowSetSMS(context, entity.isClientShowSetSMS());
                ShareManager.setShowPersonalAdd(context, entity.isShowPersonalAdd());
                ShareManager.setAllowSendVideoSms(context, entity.isClientSendVideoSms());
                ShareManager.setAllowSendAudioChat(context, entity.isClientSendAudioChat());
                ShareManager.setAllowSendVideoChat(context, entity.isClientSendVideoChat());
                // Also records the credentials and the entity's SN in the local account table.
                HHAccountSet.insertAccount(context, mSchoolCode, mUserName, mPassWord, entity.getSN());
            }
        }
    }
}
