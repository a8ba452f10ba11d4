/*
 * Parses a JSON array of school objects, builds one SchoolEntity per element and appends it,
 * duplicates included, to the list that getSchools returns.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SchoolListEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private List<SchoolEntity> mSchools = new ArrayList<SchoolEntity>();
    
    public SchoolListEntity()
    {
    }

    public List<SchoolEntity> getSchools()
    {
        return mSchools;
    }

    @Override
    public void parseEntity(String json) throws JSONException
    {
        // Repeated calls add to the same list; an element that fails to parse stops the loop with
        // earlier schools kept.
        JSONArray jsonArray = new JSONArray(json);
        for(int i = 0; i < jsonArray.length(); i++)
        {
            SchoolEntity school = new SchoolEntity();
            String item = jsonArray.getString(i);
            school.parseEntity(item);
            mSchools.add(school);
        }
    }

}
