/*
 * Holds an account's school code, name, password, an sn string and a flag marking it as the
 * current account. It has no parseEntity override, so values arrive only through the setters.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

public class HHAccountEntity extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    private String mSchoolCode;
    private String mAccountName;
    private String mAccountPassword;
    /**
     * Not set in the constructor, so it defaults to false until setCurAccount(true) is called.
     */
    private boolean mCurAccount;
    private String mSn;
    
    public HHAccountEntity()
    {
        // The strings start empty so the getters return "" rather than null before any setter
        // runs.
        mSchoolCode = "";
        mAccountName = "";
        mAccountPassword = "";
        mSn = "";
        
    }
    
    public String getSchoolCode()
    {
        return mSchoolCode;
    }
    
    public void setSchoolCode(String schoolCode)
    {
        mSchoolCode = schoolCode;
    }
    
    public String getAccountName()
    {
        return mAccountName;
    }
    
    public void setAccountName(String accountName)
    {
        mAccountName = accountName;
    }
    
    public String getAccountPassword()
    {
        return mAccountPassword;
    }
    
    public void setAccountPassword(String accountPassword)
    {
        mAccountPassword = accountPassword;
    }
    
    public boolean isCurAccount()
    {
        return mCurAccount;
    }
    
    public void setCurAccount(boolean curAccount)
    {
        mCurAccount = curAccount;
    }
    
    public String getSn()
    {
        return mSn;
    }
    
    public void setSn(String sn)
    {
        mSn = sn;
    }
}
