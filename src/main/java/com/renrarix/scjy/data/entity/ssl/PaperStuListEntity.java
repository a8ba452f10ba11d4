/*
 * Parses a JSON array string into PaperStuEntity objects. Each element's text is fed to
 * PaperStuEntity.parseEntity, and the result is appended in array order to the list that
 * getStuPapers returns directly.
 */
package com.renrarix.scjy.data.entity.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PaperStuListEntity extends BaseEntity implements Serializable
{

    private static final long serialVersionUID = 1L;

    private List<PaperStuEntity> mStuPaperReports = new ArrayList<PaperStuEntity>();

    public List<PaperStuEntity> getStuPapers()
    {
        return mStuPaperReports;
    }

    @Override
    public void parseEntity(String data) throws JSONException
    {
        JSONArray array = new JSONArray(data);

        for (int i = 0; i < array.length(); i++)
        {
            PaperStuEntity entity = new PaperStuEntity();
            data = array.getString(i);
            entity.parseEntity(data);
            mStuPaperReports.add(entity);
        }
    }

}
