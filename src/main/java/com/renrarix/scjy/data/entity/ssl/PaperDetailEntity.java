/*
 * Holds a paper's question groups and questions parsed from one JSON object string, and derives
 * combined answer strings and a total score from the questions. parseEntity builds a map of
 * QGroupEntity from the Group array, keyed by group id text, and a list of QuestionEntity from the
 * Question array. The answer and score methods then walk that question list in order. The map and
 * both lists are returned directly, so callers share them.
 */
package com.renrarix.scjy.data.entity.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.normal.StringUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperDetailEntity extends BaseEntity implements Serializable
{

    private static final long serialVersionUID = 1L;

    private Map<String, QGroupEntity> mGroups = new HashMap<String, QGroupEntity>();

    private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();

    private List<QGroupEntity> mGroupQs = new ArrayList<QGroupEntity>();

    public Map<String, QGroupEntity> getGroups()
    {
        return mGroups;
    }

    public List<QuestionEntity> getQuestions()
    {
        return mQuestions;
    }

    public List<QGroupEntity> getGroupQs()
    {
        return mGroupQs;
    }

    /**
     * Joins the per-question answer strings in list order and then removes the last character of
     * the joined text. With no questions, or only empty answers, it returns an empty string.
     */
    public String getAllAnswer()
    {
        String life = "";

        for (QuestionEntity qe : mQuestions)
        {
            String stuAnswer = qe.getAllAnswer();
            life = life + stuAnswer;
        }

        // drop the trailing separator
        if (!StringUtil.isEmpty(life))
        {
            life = life.substring(0, life.length() - 1);
        }

        return life;
    }

    /**
     * Uses the same joining and trimming as getAllAnswer, but with each question's wrong-answer
     * text.
     */
    public String getWrongAnswer()
    {
        String wrongAnswer = "";

        for (QuestionEntity qe : mQuestions)
        {
            String stuAnswer = qe.getWrongAnswer();
            wrongAnswer = wrongAnswer + stuAnswer;
        }

        // drop the trailing separator
        if (!StringUtil.isEmpty(wrongAnswer))
        {
            wrongAnswer = wrongAnswer.substring(0, wrongAnswer.length() - 1);
        }

        return wrongAnswer;
    }

    /**
     * Sums the per-question scores as a float and formats the sum with at most one decimal digit
     * and at least one integer digit. An empty list gives "0", a sum of 7.0 gives "7", and 85.36
     * gives "85.4".
     */
    public String getTotalScore()
    {
        float totalScore = 0;
        for (QuestionEntity qe : mQuestions)
        {
            totalScore += qe.getTotalScore();
        }

        DecimalFormat fnum = new DecimalFormat("##0.#");
        String totalScoreResult = fnum.format(totalScore);
        return totalScoreResult;
    }

    @Override
    public void parseEntity(String data) throws JSONException
    {
        JSONObject obj = new JSONObject(data);

        if (!obj.isNull("Group"))
        {
            JSONArray array = obj.getJSONArray("Group");
            for (int i = 0; i < array.length(); i++)
            {
                QGroupEntity entity = new QGroupEntity();
                data = array.getString(i);
                entity.parseEntity(data);
                // The key is the group id as text. A later group with the same id replaces the
                // earlier one, and a group without an ID key is stored under "0".
                mGroups.put(entity.getGroupId() + "", entity);
            }
        }

        if (!obj.isNull("Question"))
        {
            JSONArray array = obj.getJSONArray("Question");
            for (int i = 0; i < array.length(); i++)
            {
                QuestionEntity entity = new QuestionEntity();
                data = array.getString(i);
                entity.parseEntity(data);
                mQuestions.add(entity);
            }
        }
    }

}
