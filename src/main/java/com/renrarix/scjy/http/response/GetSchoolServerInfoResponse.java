/*
 * Holds the context of a school-server lookup: one of four public type codes plus school code,
 * user name, passcode and phone, all defaulting to empty strings. When the task finished without
 * error and the server's code is 0, saveDataToDB stores the returned HTTP host, TCP host and TCP
 * port through ShareManager. Later requests can then use those stored addresses.
 */
package com.renrarix.scjy.http.response;

import android.content.Context;

import com.renrarix.scjy.data.entity.ServerInfoEntity;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;

public class GetSchoolServerInfoResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;

    /**
     * These are mutable public statics, so the codes 0 to 3 stay distinct only as long as nothing
     * reassigns them.
     */
    public static int TYPY_LOGIN = 0;
    public static int TYPY_SWITCH = 1;
    public static int TYPY_SWITCH_LOGIN = 2;
    public static int TYPY_FIND_PASSWORD = 3;

    private int mType;
    private String mSchoolCode = "";
    private String mUserName = "";
    private String mPasscode = "";
    private String mPhone = "";

    public GetSchoolServerInfoResponse() {

    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getSchoolCode() {
        return mSchoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.mSchoolCode = schoolCode;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getPasscode() {
        return mPasscode;
    }

    public void setPasscode(String passcode) {
        this.mPasscode = passcode;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    @Override
    public void saveDataToDB(Context context, Thread workThread) throws Exception {
        // A task error skips all writes, leaving the previously stored addresses in place.
        if (getTaskError() == AsyncTask.TaskError.NONE) {
            // The cast requires this response's entity class to be ServerInfoEntity; any other
            // class throws ClassCastException here.
            ServerInfoEntity serverInfoEntity = (ServerInfoEntity) getBaseEntity();
            if (serverInfoEntity.getCode() == 0) {
                String hostAddress = "http://" + serverInfoEntity.getSvrUrl();
                ShareManager.setHttpHostAddress(context, hostAddress);
                ShareManager.setTcpHostAddress(context, serverInfoEntity.getAllortUrl());
                ShareManager.setTcpPort(context, serverInfoEntity.getAllortPort());
            }
        }
    }
}
