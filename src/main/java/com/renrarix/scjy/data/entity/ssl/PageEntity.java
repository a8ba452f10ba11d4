/*
 * Holds one page parsed from a JSON object string. It carries the page's ids, its content and
 * analysis content with their display types, its page number and page total, and favorite and
 * error marks with their record ids. parseEntity fills each field from its key when the key is
 * present and not null, turning the two integer flags into booleans. The setters let callers
 * change the same state afterward.
 */
package com.renrarix.scjy.data.entity.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PageEntity extends BaseEntity implements Serializable
{

    private static final long serialVersionUID = 1L;

    private long mPageId = 0;
    private long mBookId = 0;
    private String mContent = "";
    /**
     * Filled from the ContentAnalysis key; its display type is kept separately in mShowTypeAn.
     */
    private String mContentAn = "";
    /**
     * Read from the PageNO key.
     */
    private long mOrderId = 0;
    private int mTotalPage = 0;
    private int mShowType = 0;
    private int mShowTypeAn = 0;

    private boolean mError = false;
    private boolean mCollect = false;

    /**
     * Filled from FavoriteID and ErrorID. Both stay 0 when those keys are missing or null,
     * independently of the boolean flags.
     */
    private long mCollectId = 0;
    private long mErrId = 0; 

    public long getPageId()
    {
        return mPageId;
    }

    public void setPageId(long mPageId)
    {
        this.mPageId = mPageId;
    }

    public long getBookId()
    {
        return mBookId;
    }

    public void setBookId(long mBookId)
    {
        this.mBookId = mBookId;
    }

    public String getContent()
    {
        return mContent;
    }

    public void setContent(String mContent)
    {
        this.mContent = mContent;
    }

    public String getContentAn()
    {
        return mContentAn;
    }

    public void setContentAn(String mContentAn)
    {
        this.mContentAn = mContentAn;
    }

    public long getOrderId()
    {
        return mOrderId;
    }

    public void setOrderId(long mOrderId)
    {
        this.mOrderId = mOrderId;
    }

    public int getTotalPage()
    {
        return mTotalPage;
    }

    public void setTotalPage(int mTotalPage)
    {
        this.mTotalPage = mTotalPage;
    }

    public int getShowType()
    {
        return mShowType;
    }

    public void setShowType(int mShowType)
    {
        this.mShowType = mShowType;
    }

    public int getShowTypeAn()
    {
        return mShowTypeAn;
    }

    public void setShowTypeAn(int mShowTypeAn)
    {
        this.mShowTypeAn = mShowTypeAn;
    }

    public boolean isError()
    {
        return mError;
    }

    public void setError(boolean mError)
    {
        this.mError = mError;
    }

    public boolean isCollect()
    {
        return mCollect;
    }

    public void setCollect(boolean mCollect)
    {
        this.mCollect = mCollect;
    }

    public long getCollectId()
    {
        return mCollectId;
    }

    public void setCollectId(long mCollectId)
    {
        this.mCollectId = mCollectId;
    }

    public long getErrId()
    {
        return mErrId;
    }

    public void setErrId(long mErrId)
    {
        this.mErrId = mErrId;
    }

    @Override
    public void parseEntity(String data) throws JSONException
    {
        JSONObject obj = new JSONObject(data);

        if (!obj.isNull("ID"))
        {
            mPageId = obj.getLong("ID");
        }

        if (!obj.isNull("BookID"))
        {
            mBookId = obj.getLong("BookID");
        }

        if (!obj.isNull("Content"))
        {
            mContent = obj.getString("Content");
        }

        if (!obj.isNull("ContentAnalysis"))
        {
            mContentAn = obj.getString("ContentAnalysis");
        }

        if (!obj.isNull("PageNO"))
        {
            mOrderId = obj.getLong("PageNO");
        }

        if (!obj.isNull("TotalPage"))
        {
            mTotalPage = obj.getInt("TotalPage");
        }

        if (!obj.isNull("ShowType"))
        {
            mShowType = obj.getInt("ShowType");
        }

        if (!obj.isNull("AnalysisShowType"))
        {
            mShowTypeAn = obj.getInt("AnalysisShowType");
        }

        if (!obj.isNull("IsFavorite"))
        {
            // Any positive value counts as set: IsFavorite 1 or 2 gives true, while 0 or a
            // negative value gives false. IsError below uses the same rule.
            mCollect = obj.getInt("IsFavorite") > 0;
        }

        if (!obj.isNull("IsError"))
        {
            mError = obj.getInt("IsError") > 0;
        }

        if (!obj.isNull("FavoriteID"))
        {
            mCollectId = obj.getLong("FavoriteID");
        }
        
        if (!obj.isNull("ErrorID"))
        {
            mErrId = obj.getLong("ErrorID");
        }
    }

}
