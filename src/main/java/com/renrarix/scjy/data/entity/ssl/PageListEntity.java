/*
 * Parses a JSON array string into PageEntity objects. Each element's text is passed to
 * PageEntity.parseEntity, and the results are appended in array order to the list that getPages
 * returns directly.
 */
package com.renrarix.scjy.data.entity.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PageListEntity extends BaseEntity implements Serializable
{

    private static final long serialVersionUID = 1L;

    private List<PageEntity> mPages = new ArrayList<PageEntity>();

    public List<PageEntity> getPages()
    {
        return mPages;
    }

    @Override
    public void parseEntity(String data) throws JSONException
    {
        JSONArray array = new JSONArray(data);

        for (int i = 0; i < array.length(); i++) 
        {
            PageEntity entity = new PageEntity();
            data = array.getString(i);
            entity.parseEntity(data);
            mPages.add(entity);
        }
    }

}
