/*
 * Holds a user's profile values: nick, name, gender, the picture and background image strings, and
 * unread and jifen as strings, with popbeans as an int. popbeans is the only numeric field, so it
 * reads as 0 when never set, while every string field reads as null.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class PersonalInformation implements Serializable {
	private String nick, name, bg_img, unread, gender, pic_url, jifen;
	private int popbeans;

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getJifen() {
		return jifen;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}

	public String getBg_img() {
		return bg_img;
	}

	public void setBg_img(String bg_img) {
		this.bg_img = bg_img;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}

	public int getPopbeans() {
		return popbeans;
	}

	public void setPopbeans(int popbeans) {
		this.popbeans = popbeans;
	}

}
