/*
 * Parses a JSON array of user objects into PersonEntity instances and collapses entries that share
 * an SN into one.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PersonListEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<PersonEntity> mPersons = new ArrayList<PersonEntity>();

    public PersonListEntity()
    {
    }

    public List<PersonEntity> getPersons()
    {
        return mPersons;
    }

    // Merges course names of entries with the same SN instead of adding duplicates
    private void addPerson(PersonEntity person)
    {

        // Linear scan, so each insert costs time proportional to the entries already held. The
        // first entry with a matching SN keeps its own fields and only gains the new course name:
        // SN "7" with "Math" followed by SN "7" with "Art" gives one entry whose course is
        // "Math、Art".
        for (PersonEntity item : mPersons)
        {
            if (item.getSN().equals(person.getSN()))
            {
                item.setCourseName(item.getCourseName() + "、" + person.getCourseName());
                return;
            }
        }
        mPersons.add(person);

    }

    @Override
    public void parseEntity(String json) throws JSONException
    {
        // Each call appends to the existing list without clearing it; a bad element throws with
        // earlier users kept.
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++)
        {
            PersonEntity person = new PersonEntity();
            String item = jsonArray.getString(i);
            person.parseEntity(item);
            addPerson(person);
        }
    }
}
