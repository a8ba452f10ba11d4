/*
 * Parses a JSON array into a list of HomeAppEntity objects, one per element and in array order, by
 * passing each element's text to HomeAppEntity.parseEntity.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeAppListEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    private List<HomeAppEntity> mHomeAppEntity;
    
    public HomeAppListEntity()
    {
        // The getter returns this list itself, so callers share the list that parseEntity appends
        // to.
        mHomeAppEntity = new ArrayList<HomeAppEntity>();
    }
    
    public List<HomeAppEntity> getHomeAppEntity()
    {
        return mHomeAppEntity;
    }
    
    @Override
    public void parseEntity(String msg) throws JSONException
    {
        // Each call adds to the existing list rather than clearing it. An empty array changes
        // nothing. A failing element throws after the earlier elements have already been added.
        JSONArray arr = new JSONArray(msg);
        for (int i = 0; i < arr.length(); i++)
        {
            HomeAppEntity app = new HomeAppEntity();
            String str = arr.getString(i);
            app.parseEntity(str);
            mHomeAppEntity.add(app);
        }
    }
    
}
