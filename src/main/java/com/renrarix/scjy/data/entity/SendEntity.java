/*
 * Carries three string values through Java serialization with no JSON parsing. Unlike the other
 * entities its fields have no initializer, so each getter returns null until its setter is called.
 */
package com.renrarix.scjy.data.entity;

import java.io.Serializable;

public class SendEntity implements Serializable
{

    private static final long serialVersionUID = 1L;
    private String            mSNs;
    private String            mNames;
    private String            mClassNames;

    public SendEntity()
    {
    }

    public String getSNs()
    {
        return mSNs;
    }

    public void setSNs(String sNs)
    {
        mSNs = sNs;
    }

    public String getNames()
    {
        return mNames;
    }

    public void setNames(String names)
    {
        this.mNames = names;
    }

    public String getClassNames()
    {
        return mClassNames;
    }

    public void setClassNames(String classNames)
    {
        this.mClassNames = classNames;
    }
}
