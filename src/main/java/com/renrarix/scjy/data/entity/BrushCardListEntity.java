/*
 * Turns a JSON array into a list of BrushCardEntity objects, one per element and in array order,
 * by handing each element's text to BrushCardEntity.parseEntity.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BrushCardListEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Created once and returned directly by the getter, so callers see, and can change, the same
     * list that parseEntity fills.
     */
    private List<BrushCardEntity> mCards = new ArrayList<BrushCardEntity>();
    
    public BrushCardListEntity()
    {
        
    }
    
    public List<BrushCardEntity> getBrushCardEntity()
    {
        return mCards;
    }
    
    @Override
    public void parseEntity(String msg) throws JSONException
    {
        // Appends rather than replaces, so parsing the same three-element array twice leaves six
        // cards. An empty array adds nothing. If one element fails to parse, the exception escapes
        // and the cards added before it stay in the list.
        JSONArray arr = new JSONArray(msg);
        for (int i = 0; i < arr.length(); i++)
        {
            BrushCardEntity card = new BrushCardEntity();
            String str = arr.getString(i);
            card.parseEntity(str);
            mCards.add(card);
        }
    }
    
}
