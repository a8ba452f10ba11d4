/*
 * Parses a JSON array of test paper objects into TestPaperEntity instances, kept in array order in
 * the list that getTestPapers returns.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TestPaperListEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<TestPaperEntity> mTestPapers   = new ArrayList<TestPaperEntity>();

    public TestPaperListEntity()
    {
    }

    public List<TestPaperEntity> getTestPapers()
    {
        return mTestPapers;
    }

    @Override
    public void parseEntity(String json) throws JSONException
    {
        // Each call appends without clearing; an empty array adds nothing, and a bad element
        // throws with earlier papers kept.
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++)
        {
            TestPaperEntity testPaper = new TestPaperEntity();
            String item = jsonArray.getString(i);
            testPaper.parseEntity(item);
            mTestPapers.add(testPaper);
        }
    }
}
