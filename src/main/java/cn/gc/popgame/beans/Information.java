/*
 * Maps a server message onto table columns: each @Column field gives its column name and SQL type,
 * and the accessors copy values with no checks or conversion.
 */
package cn.gc.popgame.beans;

import cn.gc.popgame.tools.db.annotation.Column;
import cn.gc.popgame.tools.db.annotation.Id;
import cn.gc.popgame.tools.db.annotation.Table;

import java.io.Serializable;

/**
 * A message from the server, stored in table personinformation keyed by its id (column mess_id).
 * open and cb_delete are list marks kept in memory only.
 */
@Table(name = "personinformation")
public class Information implements Serializable {
	/**
	 * The key field, so two messages with the same id stand for the same row.
	 */
	@Column(name = "mess_id", type = "TEXT")
	@Id
	private String id;
	@Column(name = "sender", type = "TEXT")
	private String sender;
	@Column(name = "content", type = "TEXT")
	private String content;
	@Column(name = "date", type = "TEXT")
	private String date;
	/**
	 * status and code are TEXT strings, and nothing here limits which strings they hold.
	 */
	@Column(name = "status", type = "TEXT")
	private String status;
	@Column(name = "code", type = "TEXT")
	private String code;
	/**
	 * Not transient, so although these marks are left out of the table, they are kept in a
	 * Java-serialized copy.
	 */
	private String open;
	private String cb_delete;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getCb_delete() {
		return cb_delete;
	}

	public void setCb_delete(String cb_delete) {
		this.cb_delete = cb_delete;
	}
}
