/*
 * Stand-in for the SCJY school server's practice papers and e-textbooks (ES.svc): GetGradeCourse, GetPaperList,
 * GetPaperQuestion, SubmitPaperLog, SubmitPaper, GetPaperReport, GetEFQuestion, DelEFQuestion, SetEFQuestion,
 * GetPaperClass, GetClassPaperReport, GetStudentPaperReport, GetQuestionPaperReport, GetUndoPaperCount; GetBookList,
 * SubmitBookUser, GetBookPage, GetBookErrorPageList, SetBookErrorPage, DelBookErrorPage, GetBookFavoritePageList,
 * SetBookFavoritePage, DelBookFavoritePage, SubmitBookPageLog.
 * Courses, papers (questions of several types, with their keys and scores, set by a teacher for classes) and books
 * (pages) are seeded ("sslCourses", "papers", "books"). A paper is taken by an account (a parent for the child's
 * class); the server marks it from the answers (the score the phone sends is not believed), keeps the wrong answers
 * as the account's wrong questions, and reports per paper, class, student and question. Favourites, wrong questions,
 * marked book pages and reading positions are kept per account.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PaperModule
{
	/** GetEFQuestion / SetEFQuestion Type: wrong questions, favourites */
	static final int EF_WRONG = 1, EF_FAVOURITE = 2;

	private final Store mStore;
	private final List<JSONObject> mCourses = new ArrayList<JSONObject>();
	private final List<JSONObject> mPapers = new ArrayList<JSONObject>();
	private final List<JSONObject> mBooks = new ArrayList<JSONObject>();
	/** submitted papers: {SN, PaperID, Answers{qid:answer}, Score, StartTime, ExamTime} */
	private final List<JSONObject> mSubmits = new ArrayList<JSONObject>();
	/** SN + "/" + paper id -> answers saved while taking the paper */
	private final Map<String, JSONObject> mDrafts = new HashMap<String, JSONObject>();
	/** wrong and favourite questions: {ID, SN, Type, PaperID, QuestionID, CourseID} */
	private final List<JSONObject> mEF = new ArrayList<JSONObject>();
	/** marked book pages: {ID, SN, Kind (error|favourite), BookID, PageID} */
	private final List<JSONObject> mMarks = new ArrayList<JSONObject>();
	/** SN + "/" + book id -> page number read last (the book is ordered once it has an entry) */
	private final Map<String, Long> mReading = new HashMap<String, Long>();
	private long mNextId = 1;

	PaperModule(Store store)
	{
		mStore = store;
	}

	public static void register(StubServer server)
	{
		PaperModule m = new PaperModule(server.store);
		addAll(server.store.seed.optJSONArray("sslCourses"), m.mCourses);
		addAll(server.store.seed.optJSONArray("papers"), m.mPapers);
		addAll(server.store.seed.optJSONArray("books"), m.mBooks);
		server.register("GetGradeCourse", m::getGradeCourse);
		server.register("GetPaperList", m::getPaperList);
		server.register("GetPaperQuestion", m::getPaperQuestion);
		server.register("SubmitPaperLog", m::submitPaperLog);
		server.register("SubmitPaper", m::submitPaper);
		server.register("GetPaperReport", m::getPaperReport);
		server.register("GetUndoPaperCount", m::getUndoPaperCount);
		server.register("GetEFQuestion", m::getEFQuestion);
		server.register("SetEFQuestion", m::setEFQuestion);
		server.register("DelEFQuestion", m::delEFQuestion);
		server.register("GetPaperClass", m::getPaperClass);
		server.register("GetClassPaperReport", m::getClassPaperReport);
		server.register("GetStudentPaperReport", m::getStudentPaperReport);
		server.register("GetQuestionPaperReport", m::getQuestionPaperReport);
		server.register("GetBookList", m::getBookList);
		server.register("SubmitBookUser", m::submitBookUser);
		server.register("GetBookPage", m::getBookPage);
		server.register("SubmitBookPageLog", m::submitBookPageLog);
		server.register("SetBookErrorPage", call -> m.setMark(call, "error"));
		server.register("SetBookFavoritePage", call -> m.setMark(call, "favourite"));
		server.register("DelBookErrorPage", call -> m.delMark(call, "error"));
		server.register("DelBookFavoritePage", call -> m.delMark(call, "favourite"));
		server.register("GetBookErrorPageList", call -> m.getMarks(call, "error", "ErrorID"));
		server.register("GetBookFavoritePageList", call -> m.getMarks(call, "favourite", "FavoriteID"));
	}

	private static void addAll(JSONArray array, List<JSONObject> list)
	{
		for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
	}

	private static long num(StubServer.Call call, String name)
	{
		try
		{
			return Long.parseLong(call.param(name));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static boolean isTeacher(JSONObject person)
	{
		return person.optString("SN").substring(5, 7).equals("01");
	}

	/** The class an account takes papers in: its own, or for a parent its (first) child's. */
	private String classOf(JSONObject person)
	{
		JSONArray children = person.optJSONArray("Children");
		if (children != null && children.length() > 0) return mStore.person(children.optString(0)).optString("ClassSN");
		return person.optString("ClassSN");
	}

	/** The name shown for an account's results: the child's for a parent. */
	private String nameOf(JSONObject person)
	{
		JSONArray children = person.optJSONArray("Children");
		if (children != null && children.length() > 0) return mStore.person(children.optString(0)).optString("RealName");
		return person.optString("RealName");
	}

	private JSONObject course(long id)
	{
		for (JSONObject course : mCourses) if (course.optLong("CourseID") == id) return course;
		return null;
	}

	private JSONObject paper(long id)
	{
		for (JSONObject paper : mPapers) if (paper.optLong("Id") == id) return paper;
		return null;
	}

	/** The paper if the account may see it (set by this teacher, or set for the account's class). */
	private JSONObject paperFor(JSONObject person, long id)
	{
		JSONObject paper = paper(id);
		if (paper == null) return null;
		if (isTeacher(person) ? paper.optString("TeacherSN").equals(person.optString("SN")) : paper.optJSONArray("Classes").toString().contains("\"" + classOf(person) + "\"")) return paper;
		return null;
	}

	private JSONObject question(JSONObject paper, long id)
	{
		JSONArray questions = paper.optJSONArray("Question");
		for (int i = 0; i < questions.length(); i++) if (questions.optJSONObject(i).optLong("ID") == id) return questions.optJSONObject(i);
		return null;
	}

	private JSONObject submit(String sn, long paperId)
	{
		for (JSONObject submit : mSubmits) if (submit.optString("SN").equals(sn) && submit.optLong("PaperID") == paperId) return submit;
		return null;
	}

	private List<JSONObject> submits(long paperId, String classSN)
	{
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject submit : mSubmits)
		{
			if (submit.optLong("PaperID") == paperId && (classSN == null || classOf(mStore.person(submit.optString("SN"))).equals(classSN))) found.add(submit);
		}
		return found;
	}

	private static int totalScore(JSONObject paper)
	{
		int total = 0;
		JSONArray questions = paper.optJSONArray("Question");
		for (int i = 0; i < questions.length(); i++) total += questions.optJSONObject(i).optInt("Score");
		return total;
	}

	private static String format(double value)
	{
		return new DecimalFormat("##0.#").format(value);
	}

	/** {avg, high, low} of the submits' scores, "0" each when none */
	private static String[] stats(List<JSONObject> submits)
	{
		if (submits.isEmpty()) return new String[] { "0", "0", "0" };
		int sum = 0, high = Integer.MIN_VALUE, low = Integer.MAX_VALUE;
		for (JSONObject submit : submits)
		{
			int score = submit.optInt("Score");
			sum += score;
			high = Math.max(high, score);
			low = Math.min(low, score);
		}
		return new String[] { format((double) sum / submits.size()), "" + high, "" + low };
	}

	/** A question as the app parses it, without its key unless asked (reports and reviews show it). */
	private static JSONObject questionData(JSONObject question, boolean withKey) throws Exception
	{
		JSONObject data = new JSONObject(question.toString());
		if (!withKey)
		{
			data.remove("Answer");
			data.remove("ContentAnalysis");
		}
		return data;
	}

	/** The paper's groups (those its questions name) and the given questions, as PaperDetailEntity parses them. */
	private static JSONObject paperData(JSONObject paper, List<JSONObject> questions) throws Exception
	{
		JSONArray groups = new JSONArray();
		JSONArray seeded = paper.optJSONArray("Group");
		for (int i = 0; seeded != null && i < seeded.length(); i++)
		{
			for (JSONObject q : questions)
			{
				if (q.optLong("GroupID") == seeded.optJSONObject(i).optLong("ID"))
				{
					groups.put(seeded.optJSONObject(i));
					break;
				}
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject q : questions) list.put(q);
		return new JSONObject().put("Group", groups).put("Question", list);
	}

	void getGradeCourse(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		String kind = call.param("Source").equals("SSX") ? "books" : "papers";
		JSONArray data = new JSONArray();
		for (JSONObject course : mCourses)
		{
			boolean has = false;
			for (JSONObject item : kind.equals("books") ? mBooks : mPapers) has |= item.optLong("CourseID") == course.optLong("CourseID");
			if (has) data.put(new JSONObject().put("CourseID", course.optLong("CourseID")).put("CourseName", course.optString("CourseName")));
		}
		call.ok(data);
	}

	/** A teacher's own papers (CourseID 0: all courses); for others the papers of their class in the course, Score -1 until done. */
	void getPaperList(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		long courseId = num(call, "CourseID");
		JSONArray data = new JSONArray();
		for (JSONObject paper : mPapers)
		{
			if (paperFor(person, paper.optLong("Id")) == null || courseId > 0 && paper.optLong("CourseID") != courseId) continue;
			JSONObject submit = submit(person.optString("SN"), paper.optLong("Id"));
			data.put(new JSONObject().put("Id", paper.optLong("Id")).put("Name", paper.optString("Name")).put("CourseName", course(paper.optLong("CourseID")).optString("CourseName"))
					.put("TotalScore", totalScore(paper)).put("Score", submit == null ? -1 : submit.optInt("Score")));
		}
		call.ok(data);
	}

	void getUndoPaperCount(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		int count = 0;
		for (JSONObject paper : mPapers)
		{
			if (!isTeacher(person) && paperFor(person, paper.optLong("Id")) != null && submit(person.optString("SN"), paper.optLong("Id")) == null) count++;
		}
		call.ok(new JSONObject().put("Count", count));
	}

	/** The questions to answer (no keys), with the answers saved so far; or, once done or for its teacher, with keys. */
	void getPaperQuestion(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject paper = paperOrFail(call, person, true);
		if (paper == null) return;
		JSONObject submit = submit(person.optString("SN"), paper.optLong("Id"));
		JSONObject draft = mDrafts.get(person.optString("SN") + "/" + paper.optLong("Id"));
		JSONObject answers = submit != null ? submit.optJSONObject("Answers") : draft;
		List<JSONObject> questions = new ArrayList<JSONObject>();
		JSONArray seeded = paper.optJSONArray("Question");
		for (int i = 0; i < seeded.length(); i++)
		{
			JSONObject q = questionData(seeded.optJSONObject(i), submit != null || isTeacher(person));
			if (answers != null) q.put("AnswerLog", answers.optString(q.optString("ID")));
			questions.add(q);
		}
		call.ok(paperData(paper, questions));
	}

	/** The paper PaperID names when this person may see it; else null, the call answered 试卷不存在. */
	private JSONObject paperOrFail(StubServer.Call call, JSONObject person, boolean allowed) throws Exception
	{
		JSONObject paper = allowed ? paperFor(person, num(call, "PaperID")) : null;
		if (paper == null) call.fail(1, "试卷不存在");
		return paper;
	}

	/** Content "qid=answer,qid=answer" (as PaperDetailEntity.getAllAnswer writes it) */
	private static JSONObject answers(String content) throws Exception
	{
		JSONObject answers = new JSONObject();
		for (String pair : content.split(","))
		{
			int at = pair.indexOf('=');
			if (at > 0) answers.put(pair.substring(0, at).trim(), pair.substring(at + 1).trim());
		}
		return answers;
	}

	void submitPaperLog(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject paper = paperOrFail(call, person, true);
		if (paper == null) return;
		if (submit(person.optString("SN"), paper.optLong("Id")) == null) mDrafts.put(person.optString("SN") + "/" + paper.optLong("Id"), answers(call.param("Content")));
		call.ok(null);
	}

	/** Marks the answers (AllAnswer) against the keys: the score is the sum of the right ones; wrong ones become wrong questions. */
	void submitPaper(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject paper = paperOrFail(call, person, !isTeacher(person));
		if (paper == null) return;
		if (submit(person.optString("SN"), paper.optLong("Id")) != null)
		{
			call.fail(1, "试卷已提交");
			return;
		}
		JSONObject answers = answers(call.param("AllAnswer"));
		JSONArray questions = paper.optJSONArray("Question");
		int score = 0;
		List<Long> wrong = new ArrayList<Long>();
		for (int i = 0; i < questions.length(); i++)
		{
			JSONObject q = questions.optJSONObject(i);
			String answer = answers.optString(q.optString("ID"));
			if (answer.isEmpty())
			{
				call.fail(1, "还有题目未作答");
				return;
			}
			if (answer.equals(q.optString("Answer"))) score += q.optInt("Score");
			else wrong.add(q.optLong("ID"));
		}
		mSubmits.add(new JSONObject().put("SN", person.optString("SN")).put("PaperID", paper.optLong("Id")).put("Answers", answers).put("Score", score)
				.put("StartTime", call.param("StartTime")).put("ExamTime", call.param("ExamTime")));
		mDrafts.remove(person.optString("SN") + "/" + paper.optLong("Id"));
		for (Long id : wrong) addEF(person, EF_WRONG, paper, id);
		call.ok(null);
	}

	private boolean addEF(JSONObject person, int type, JSONObject paper, long questionId) throws Exception
	{
		for (JSONObject ef : mEF)
		{
			if (ef.optString("SN").equals(person.optString("SN")) && ef.optInt("Type") == type && ef.optLong("QuestionID") == questionId && ef.optLong("PaperID") == paper.optLong("Id")) return false;
		}
		mEF.add(new JSONObject().put("ID", mNextId++).put("SN", person.optString("SN")).put("Type", type).put("PaperID", paper.optLong("Id")).put("QuestionID", questionId)
				.put("CourseID", paper.optLong("CourseID")));
		return true;
	}

	/**
	 * Type 0 (a student's report: PersonType 2 the account's own, PersonType 1 a teacher's look at userID's): the score,
	 * the averages and each question with the given answer; Type 1 (the teacher's overall view): the paper's figures.
	 */
	void getPaperReport(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject paper = paperOrFail(call, person, true);
		if (paper == null) return;
		List<JSONObject> all = submits(paper.optLong("Id"), null);
		List<JSONObject> school = new ArrayList<JSONObject>();
		for (JSONObject submit : all) if (mStore.person(submit.optString("SN")).optString("OrgCode").equals(person.optString("OrgCode"))) school.add(submit);
		String[] sys = stats(all);
		JSONObject overall = new JSONObject().put("SysAgv", sys[0]).put("ESchAgv", stats(school)[0]).put("HighestScore", sys[1]).put("LowestScore", sys[2])
				.put("ExamCount", "" + all.size()).put("TotalScore", "" + totalScore(paper)).put("Report", "");
		if (call.param("Type").equals("1"))
		{
			if (!isTeacher(person))
			{
				call.fail(1, "没有权限");
				return;
			}
			call.ok(new JSONObject().put("SynthesisReport", overall));
			return;
		}
		JSONObject taker = person;
		if (call.param("PersonType").equals("1"))
		{
			taker = null;
			for (JSONObject p : mStore.persons) if (p.optString("ID").equals(call.param("userID"))) taker = p;
			if (!isTeacher(person) || taker == null)
			{
				call.fail(1, "没有权限");
				return;
			}
		}
		JSONObject submit = submit(taker.optString("SN"), paper.optLong("Id"));
		if (submit == null)
		{
			call.fail(1, "还没有交卷");
			return;
		}
		JSONArray questions = paper.optJSONArray("Question");
		JSONArray detail = new JSONArray();
		int right = 0;
		StringBuilder wrongs = new StringBuilder();
		for (int i = 0; i < questions.length(); i++)
		{
			JSONObject q = questionData(questions.optJSONObject(i), true);
			String answer = submit.optJSONObject("Answers").optString(q.optString("ID"));
			q.put("UAnswer", answer);
			q.put("SchErrRate", errRate(school, q));
			q.put("SysErrRate", errRate(all, q));
			detail.put(q);
			if (answer.equals(q.optString("Answer"))) right++;
			else wrongs.append(wrongs.length() > 0 ? "、" : "").append("第").append(q.optInt("OrderID")).append("题");
		}
		overall.put("Score", "" + submit.optInt("Score"));
		overall.put("Report", "共" + questions.length() + "题，答对" + right + "题，得分" + submit.optInt("Score") + "/" + totalScore(paper)
				+ (wrongs.length() > 0 ? "<br/>错题：" + wrongs : "<br/>全部答对"));
		call.ok(new JSONObject().put("SynthesisReport", overall).put("DetailedReport", detail));
	}

	private static String errRate(List<JSONObject> submits, JSONObject q)
	{
		if (submits.isEmpty()) return "0%";
		int wrong = 0;
		for (JSONObject submit : submits) if (!submit.optJSONObject("Answers").optString(q.optString("ID")).equals(q.optString("Answer"))) wrong++;
		return Math.round(100.0 * wrong / submits.size()) + "%";
	}

	/** Type 1 wrong questions, 2 favourites, of the course, after EFID (0: from the first); Total = how many from there. */
	void getEFQuestion(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		long courseId = num(call, "CourseID");
		long after = num(call, "EFID");
		int type = (int) num(call, "Type");
		int pageSize = Math.max(1, (int) num(call, "PageSize"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject ef : mEF)
		{
			if (ef.optString("SN").equals(person.optString("SN")) && ef.optInt("Type") == type && ef.optLong("CourseID") == courseId && ef.optLong("ID") > after) found.add(ef);
		}
		Map<Long, List<JSONObject>> byPaper = new LinkedHashMap<Long, List<JSONObject>>();
		List<JSONObject> questions = new ArrayList<JSONObject>();
		for (int i = 0; i < found.size() && i < pageSize; i++)
		{
			JSONObject ef = found.get(i);
			JSONObject paper = paper(ef.optLong("PaperID"));
			JSONObject q = questionData(question(paper, ef.optLong("QuestionID")), true);
			q.put("EFID", ef.optLong("ID"));
			JSONObject submit = submit(person.optString("SN"), paper.optLong("Id"));
			String answer = submit == null ? null : submit.optJSONObject("Answers").optString(q.optString("ID"));
			if (answer != null) q.put("UAnswer", answer).put("AnswerLog", answer); // the question screen reads AnswerLog as "my answer"
			questions.add(q);
			if (!byPaper.containsKey(paper.optLong("Id"))) byPaper.put(paper.optLong("Id"), new ArrayList<JSONObject>());
			byPaper.get(paper.optLong("Id")).add(q);
		}
		JSONArray groups = new JSONArray();
		for (Map.Entry<Long, List<JSONObject>> entry : byPaper.entrySet())
		{
			JSONArray some = paperData(paper(entry.getKey()), entry.getValue()).getJSONArray("Group");
			for (int i = 0; i < some.length(); i++) groups.put(some.get(i));
		}
		JSONArray list = new JSONArray();
		for (JSONObject q : questions) list.put(q);
		call.ok(new JSONObject().put("Group", groups).put("Question", list), "Total", found.size());
	}

	/** Marks a question of a paper the account can see (Type 2: favourite). */
	void setEFQuestion(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject paper = paperFor(person, num(call, "PaperID"));
		int type = (int) num(call, "Type");
		if (paper == null || question(paper, num(call, "QuestionID")) == null || type != EF_WRONG && type != EF_FAVOURITE)
		{
			call.fail(1, "试题不存在");
			return;
		}
		if (!addEF(person, type, paper, num(call, "QuestionID")))
		{
			call.fail(1, "已经收藏过了");
			return;
		}
		call.ok(null);
	}

	void delEFQuestion(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		for (JSONObject ef : mEF)
		{
			if (ef.optLong("ID") == num(call, "ID") && ef.optString("SN").equals(person.optString("SN")))
			{
				mEF.remove(ef);
				call.ok(null);
				return;
			}
		}
		call.fail(1, "试题不存在");
	}

	/** The classes the teacher's paper was set for. */
	void getPaperClass(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject paper = paperOrFail(call, person, isTeacher(person));
		if (paper == null) return;
		JSONArray data = new JSONArray();
		JSONArray classes = paper.optJSONArray("Classes");
		for (int i = 0; i < classes.length(); i++)
		{
			JSONObject cls = mStore.classOf(classes.optString(i));
			data.put(new JSONObject().put("SN", cls.optString("SN")).put("ClassID", Integer.parseInt(cls.optString("SN"))).put("Name", cls.optString("Name")).put("Type", 1));
		}
		call.ok(data);
	}

	/** The teacher's paper and one of its classes (ClassID), or null after replying. */
	private JSONObject[] teacherClass(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return null;
		JSONObject paper = isTeacher(person) ? paperFor(person, num(call, "PaperID")) : null;
		if (paper == null || !paper.optJSONArray("Classes").toString().contains("\"" + call.param("ClassID") + "\""))
		{
			call.fail(1, "试卷或班级不存在");
			return null;
		}
		return new JSONObject[] { person, paper, mStore.classOf(call.param("ClassID")) };
	}

	void getClassPaperReport(StubServer.Call call) throws Exception
	{
		JSONObject[] found = teacherClass(call);
		if (found == null) return;
		List<JSONObject> inClass = submits(found[1].optLong("Id"), found[2].optString("SN"));
		List<JSONObject> school = new ArrayList<JSONObject>();
		for (JSONObject submit : submits(found[1].optLong("Id"), null))
		{
			if (mStore.person(submit.optString("SN")).optString("OrgCode").equals(found[0].optString("OrgCode"))) school.add(submit);
		}
		String[] stats = stats(inClass);
		call.ok(new JSONObject().put("ClassName", found[2].optString("Name")).put("ExamCount", "" + inClass.size()).put("Average", stats[0]).put("HighestScore", stats[1])
				.put("LowestScore", stats[2]).put("SchoolAvg", stats(school)[0]).put("ExampleSchool", stats(submits(found[1].optLong("Id"), null))[0]));
	}

	/** The class's takers with their scores, best first. */
	void getStudentPaperReport(StubServer.Call call) throws Exception
	{
		JSONObject[] found = teacherClass(call);
		if (found == null) return;
		List<JSONObject> inClass = submits(found[1].optLong("Id"), found[2].optString("SN"));
		inClass.sort((a, b) -> Integer.compare(b.optInt("Score"), a.optInt("Score")));
		JSONArray data = new JSONArray();
		for (JSONObject submit : inClass)
		{
			JSONObject taker = mStore.person(submit.optString("SN"));
			data.put(new JSONObject().put("UserID", Integer.parseInt(taker.optString("ID"))).put("RealName", nameOf(taker)).put("Score", "" + submit.optInt("Score")));
		}
		call.ok(data);
	}

	/** Each question with how many of the class took it (ExamCount) and answered it wrong (FAnswerCount, FRate). */
	void getQuestionPaperReport(StubServer.Call call) throws Exception
	{
		JSONObject[] found = teacherClass(call);
		if (found == null) return;
		List<JSONObject> inClass = submits(found[1].optLong("Id"), found[2].optString("SN"));
		JSONArray questions = found[1].optJSONArray("Question");
		JSONArray data = new JSONArray();
		for (int i = 0; i < questions.length(); i++)
		{
			JSONObject q = questionData(questions.optJSONObject(i), true);
			int wrong = 0;
			for (JSONObject submit : inClass) if (!submit.optJSONObject("Answers").optString(q.optString("ID")).equals(q.optString("Answer"))) wrong++;
			data.put(q.put("ExamCount", "" + inClass.size()).put("FAnswerCount", "" + wrong).put("FRate", errRate(inClass, q)).put("SchErrRate", errRate(inClass, q)));
		}
		call.ok(data);
	}

	private JSONObject book(long id)
	{
		for (JSONObject book : mBooks) if (book.optLong("ID") == id) return book;
		return null;
	}

	private static int pageCount(JSONObject book)
	{
		return book.optJSONArray("Pages").length();
	}

	void getBookList(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONArray data = new JSONArray();
		for (JSONObject book : mBooks)
		{
			if (book.optLong("CourseID") != num(call, "CourseID")) continue;
			Long read = mReading.get(person.optString("SN") + "/" + book.optLong("ID"));
			data.put(new JSONObject().put("ID", book.optLong("ID")).put("Name", book.optString("Name")).put("CourseID", book.optLong("CourseID"))
					.put("CourseName", course(book.optLong("CourseID")).optString("CourseName")).put("UpdateDate", book.optString("UpdateDate"))
					.put("IsFinished", book.optInt("IsFinished")).put("TotalPage", pageCount(book)).put("PageNOLog", read == null ? 0 : read));
		}
		call.ok(data);
	}

	/** Orders the book for the account: its reading position starts at page 1. */
	void submitBookUser(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		if (book(num(call, "BookID")) == null)
		{
			call.fail(1, "书籍不存在");
			return;
		}
		String key = person.optString("SN") + "/" + num(call, "BookID");
		if (!mReading.containsKey(key)) mReading.put(key, 1L);
		call.ok(null);
	}

	/** A page as PageEntity parses it, with the account's marks on it. */
	private JSONObject pageData(JSONObject person, JSONObject book, int index) throws Exception
	{
		JSONObject page = new JSONObject(book.optJSONArray("Pages").optJSONObject(index).toString());
		page.put("BookID", book.optLong("ID")).put("PageNO", index + 1).put("TotalPage", pageCount(book));
		for (String kind : new String[] { "error", "favourite" })
		{
			JSONObject mark = mark(person, kind, book.optLong("ID"), page.optLong("ID"));
			page.put(kind.equals("error") ? "IsError" : "IsFavorite", mark == null ? 0 : 1);
			if (mark != null) page.put(kind.equals("error") ? "ErrorID" : "FavoriteID", mark.optLong("ID"));
		}
		return page;
	}

	/** PageSize pages from page PageNO (1 = the first). */
	void getBookPage(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject book = book(num(call, "BookID"));
		if (book == null)
		{
			call.fail(1, "书籍不存在");
			return;
		}
		JSONArray data = new JSONArray();
		for (int i = (int) Math.max(1, num(call, "PageNO")) - 1; i < pageCount(book) && data.length() < Math.max(1, num(call, "PageSize")); i++) data.put(pageData(person, book, i));
		call.ok(data, "Total", pageCount(book));
	}

	/** The page number of a page of the book, or 0. */
	private static int pageNo(JSONObject book, long pageId)
	{
		JSONArray pages = book.optJSONArray("Pages");
		for (int i = 0; i < pages.length(); i++) if (pages.optJSONObject(i).optLong("ID") == pageId) return i + 1;
		return 0;
	}

	void submitBookPageLog(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject book = book(num(call, "BookID"));
		int no = book == null ? 0 : pageNo(book, num(call, "PageID"));
		if (no == 0)
		{
			call.fail(1, "页面不存在");
			return;
		}
		mReading.put(person.optString("SN") + "/" + book.optLong("ID"), (long) no);
		call.ok(null);
	}

	private JSONObject mark(JSONObject person, String kind, long bookId, long pageId)
	{
		for (JSONObject mark : mMarks)
		{
			if (mark.optString("SN").equals(person.optString("SN")) && mark.optString("Kind").equals(kind) && mark.optLong("BookID") == bookId && mark.optLong("PageID") == pageId) return mark;
		}
		return null;
	}

	void setMark(StubServer.Call call, String kind) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject book = book(num(call, "BookID"));
		if (book == null || pageNo(book, num(call, "PageID")) == 0)
		{
			call.fail(1, "页面不存在");
			return;
		}
		JSONObject mark = mark(person, kind, book.optLong("ID"), num(call, "PageID"));
		if (mark == null)
		{
			mark = new JSONObject().put("ID", mNextId++).put("SN", person.optString("SN")).put("Kind", kind).put("BookID", book.optLong("ID")).put("PageID", num(call, "PageID"));
			mMarks.add(mark);
		}
		call.ok(new JSONObject().put("ID", mark.optLong("ID")));
	}

	void delMark(StubServer.Call call, String kind) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		for (JSONObject mark : mMarks)
		{
			if (mark.optLong("ID") == num(call, "ID") && mark.optString("Kind").equals(kind) && mark.optString("SN").equals(person.optString("SN")))
			{
				mMarks.remove(mark);
				call.ok(null);
				return;
			}
		}
		call.fail(1, "记录不存在");
	}

	/** The account's marked pages of the book after the mark id `cursor` (0: from the first); Total = how many from there. */
	void getMarks(StubServer.Call call, String kind, String cursor) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject book = book(num(call, "BookID"));
		if (book == null)
		{
			call.fail(1, "书籍不存在");
			return;
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject mark : mMarks)
		{
			if (mark.optString("SN").equals(person.optString("SN")) && mark.optString("Kind").equals(kind) && mark.optLong("BookID") == book.optLong("ID") && mark.optLong("ID") > num(call, cursor)) found.add(mark);
		}
		JSONArray data = new JSONArray();
		for (int i = 0; i < found.size() && i < Math.max(1, num(call, "PageSize")); i++) data.put(pageData(person, book, pageNo(book, found.get(i).optLong("PageID")) - 1));
		call.ok(data, "Total", found.size());
	}
}
