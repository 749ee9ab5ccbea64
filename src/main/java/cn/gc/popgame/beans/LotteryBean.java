/*
 * Groups the data for one lottery page: marquee, introduction and banner strings, a gift id, and
 * lists of questions, lottery photos, recommended apps and bottom entries. rightNumber and
 * residueDegree are kept as strings, so any arithmetic on them needs a parse first. Each accessor
 * only reads or writes its field, with no copy and no check. Lists are therefore shared with the
 * caller, and any field that is never set stays null.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;
import java.util.List;

public class LotteryBean implements Serializable {

	/**
	 * Gives an explicit version id, so Java serialization does not compute one from the shape of
	 * the class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	private String marqueeText;

	private String introductionText;

	private String bannerPhoto;

	private String gift_id;

	private List<QuestionBean> question;

	private List<LotteryPhotoBean> lotteryPhoto;

	private List<DownloadAppItem> recommend;

	private String rightNumber,residueDegree;
	
	private List<BottomBean> bottom;
	

	public List<BottomBean> getBottom() {
		return bottom;
	}

	public void setBottom(List<BottomBean> bottom) {
		this.bottom = bottom;
	}

	public String getRightNumber() {
		return rightNumber;
	}

	public void setRightNumber(String rightNumber) {
		this.rightNumber = rightNumber;
	}

	public String getResidueDegree() {
		return residueDegree;
	}

	public void setResidueDegree(String residueDegree) {
		this.residueDegree = residueDegree;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMarqueeText() {
		return marqueeText;
	}

	public void setMarqueeText(String marqueeText) {
		this.marqueeText = marqueeText;
	}

	public String getIntroductionText() {
		return introductionText;
	}

	public void setIntroductionText(String introductionText) {
		this.introductionText = introductionText;
	}

	public String getBannerPhoto() {
		return bannerPhoto;
	}

	public void setBannerPhoto(String bannerPhoto) {
		this.bannerPhoto = bannerPhoto;
	}

	/**
	 * Returns the gift_id field, because the class has no separate winning-photo field.
	 */
	public String getWinningPhoto() {
		return gift_id;
	}

	public void setWinningPhoto(String gift_id) {
		this.gift_id = gift_id;
	}

	public List<QuestionBean> getQuestion() {
		return question;
	}

	public void setQuestion(List<QuestionBean> question) {
		this.question = question;
	}

	public List<LotteryPhotoBean> getLotteryPhoto() {
		return lotteryPhoto;
	}

	public void setLotteryPhoto(List<LotteryPhotoBean> lotteryPhoto) {
		this.lotteryPhoto = lotteryPhoto;
	}

	public List<DownloadAppItem> getRecommend() {
		return recommend;
	}

	public void setRecommend(List<DownloadAppItem> recommend) {
		this.recommend = recommend;
	}

}
