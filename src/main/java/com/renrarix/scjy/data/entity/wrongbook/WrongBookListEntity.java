/*
 * Parses a JSON array of wrong-book entries into WrongBookEntity objects that getWrongBooks
 * returns in order. Unlike the other list parsers, it catches JSONException itself, prints the
 * stack trace and returns, so entries parsed before a bad element stay in the list and the caller
 * sees no error.
 */
package com.renrarix.scjy.data.entity.wrongbook;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WrongBookListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	private List<WrongBookEntity> mWrongBooks = new ArrayList<WrongBookEntity>();

	public List<WrongBookEntity> getWrongBooks()
	{
		return mWrongBooks;
	}

	@Override
	public void parseEntity(String jsonStr)
	{
		JSONArray array;
		try
		{
			array = new JSONArray(jsonStr);

			for (int i = 0; i < array.length(); i++)
			{
				WrongBookEntity entity = new WrongBookEntity();
				String str = array.getString(i);
				entity.parseEntity(str);

				mWrongBooks.add(entity);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}
}
