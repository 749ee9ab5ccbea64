/*
 * Holds one player message as four Strings with plain accessors. update is text as well, so any
 * time it carries is neither parsed nor checked here, and callers must read it themselves.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;

public class PlayerMessage implements Serializable {
	private String name;
	private String pic_url;
	private String content;
	private String update;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}
}
