/*
 * Applies a successful user-info update to local account storage. A non-empty passcode is written
 * to the current account in HHAccountSet and to ShareManager. Otherwise a non-empty user name
 * replaces the stored user id. Bind phone and sign are only held through their accessors and are
 * not saved here.
 */
package com.renrarix.scjy.http.response;

import android.content.Context;

import com.renrarix.scjy.data.database.HHAccountSet;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;

public class UpdateUserInfoResponse extends HttpResponse {
    private static final long serialVersionUID = 1L;

    /**
     * All four fields start as empty strings, so an unset value counts as empty in saveDataToDB's
     * checks.
     */
    private String mBindPhone = "";

    private String mPasscode = "";

    private String mSign = "";

    private String mUserNmae = "";

    public String getBindPhone() {
        return mBindPhone;
    }

    public void setBindPhone(String bindPhone) {
        mBindPhone = bindPhone;
    }

    public String getPasscode() {
        return mPasscode;
    }

    public void setPasscode(String passcode) {
        mPasscode = passcode;
    }

    public String getSign() {
        return mSign;
    }

    public void setSign(String sign) {
        mSign = sign;
    }

    public String getUserNmae() {
        return mUserNmae;
    }

    public void setUserNmae(String userNmae) {
        mUserNmae = userNmae;
    }

    @Override
    public void saveDataToDB(Context context, Thread thread) throws Exception {
        if (getTaskError() == AsyncTask.TaskError.NONE) {
            PersonEntity entity = (PersonEntity) getBaseEntity();
            if (entity.getCode() == 0) {
                // The passcode takes precedence: when both fields are set, only the password is
                // saved, and when both are empty nothing changes.
                if (!StringUtil.isEmpty(mPasscode)) {
                    // The school code and user id currently in ShareManager are passed first, with
                    // an empty string in place of the field that is not being changed.
                    HHAccountSet.updateCurAccountInfo(context, ShareManager.getUserSchoolCode(context),
                            ShareManager.getUserId(context), "", mPasscode);
                    ShareManager.setPassWord(context, mPasscode);
                } else if (!StringUtil.isEmpty(mUserNmae)) {
                    HHAccountSet.updateCurAccountInfo(context, ShareManager.getUserSchoolCode(context),
                            ShareManager.getUserId(context), mUserNmae, "");
                    // The stored user id is replaced only after the database call, which therefore
                    // received the old id.
                    ShareManager.setUserId(context, mUserNmae);
                }

            }
        }
    }
}
