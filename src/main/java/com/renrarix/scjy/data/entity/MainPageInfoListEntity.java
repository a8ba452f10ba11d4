/*
 * Parses a JSON array into a list of MainPageInfoEntity objects, one per element and in array
 * order, by re-parsing each element's text with MainPageInfoEntity.parseEntity.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MainPageInfoListEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    private List<MainPageInfoEntity> mMainPageInfoEntity;
    
    public MainPageInfoListEntity()
    {
        // The same list instance is returned by the getter and filled by parseEntity.
        mMainPageInfoEntity = new ArrayList<MainPageInfoEntity>();
    }
    
    public List<MainPageInfoEntity> getMainPageInfoEntity()
    {
        return mMainPageInfoEntity;
    }
    
    @Override
    public void parseEntity(String msg) throws JSONException
    {
        // Appends to whatever the list already holds, so repeated calls accumulate entries. An
        // empty array adds nothing. An element that fails to parse throws and leaves the earlier
        // entries in place.
        JSONArray arr = new JSONArray(msg);
        for (int i = 0; i < arr.length(); i++)
        {
            MainPageInfoEntity info = new MainPageInfoEntity();
            String str = arr.getString(i);
            info.parseEntity(str);
            mMainPageInfoEntity.add(info);
        }
    }
    
}
