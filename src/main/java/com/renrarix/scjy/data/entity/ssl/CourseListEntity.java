/*
 * Parses a JSON array string into CourseEntity objects. Each element's text is handed to
 * CourseEntity.parseEntity, and the results are collected in array order in the list that
 * getCourses exposes directly.
 */
package com.renrarix.scjy.data.entity.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CourseListEntity extends BaseEntity implements Serializable
{

    private static final long serialVersionUID = 1L;

    private List<CourseEntity> mCourses = new ArrayList<CourseEntity>();

    public List<CourseEntity> getCourses()
    {
        return mCourses;
    }

    @Override
    public void parseEntity(String data) throws JSONException
    {
        JSONArray array = new JSONArray(data);

        for (int i = 0; i < array.length(); i++)
        {
            CourseEntity entity = new CourseEntity();
            data = array.getString(i);
            entity.parseEntity(data);
            mCourses.add(entity);
        }
    }

}
