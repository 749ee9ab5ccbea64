/*
 * Holds one question's id, iss_id, finish time, title and answer string, plus a LotteryOptionBean
 * kept in data, each behind a plain accessor.
 */
package cn.gc.popgame.beans;

public class QuestionBean {
	String id, iss_id, finish_time, title, answer_data;
	private LotteryOptionBean data;

	public LotteryOptionBean getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setData(LotteryOptionBean data) {
		this.data = data;
	}

	public String getIss_id() {
		return iss_id;
	}

	public void setIss_id(String iss_id) {
		this.iss_id = iss_id;
	}

	public String getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(String finish_time) {
		this.finish_time = finish_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAnswer_data() {
		return answer_data;
	}

	public void setAnswer_data(String answer_data) {
		this.answer_data = answer_data;
	}

	/**
	 * Joins the five string fields with arrow labels and no separators, so id 3 and iss_id 7 give
	 * id-->3iss_id-->7 and so on. data is left out, and unset fields print as null.
	 */
	@Override
	public String toString() {
		return "id-->" + id + "iss_id-->" + iss_id + "finish_time-->"
				+ finish_time + "title-->" + title + "answer_data-->"
				+ answer_data;
	}

}
