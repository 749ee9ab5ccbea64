/*
 * Only the two @Column fields map to table columns. The others are plain data kept in memory and,
 * as none is transient, in any Java-serialized copy. Accessors store and return values without
 * checks.
 */
package cn.gc.popgame.beans;

import cn.gc.popgame.tools.db.annotation.Column;
import cn.gc.popgame.tools.db.annotation.Id;
import cn.gc.popgame.tools.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * The account the server answers with on login and register. Only name (column username, the
 * row key) and pass (column password) are stored in table loginuser.
 */
@Table(name = "loginuser")
public class User implements Serializable {
	@Column(name = "username", type = "TEXT")
	@Id
	private String name;
	/**
	 * pass and passwd are separate fields: setting one leaves the other as it was, and only pass
	 * has a column.
	 */
	@Column(name = "password", type = "TEXT")
	private String pass;
	private String id;
	private String phone;
	private String ss_id;
	private String is_activation;
	private String ownership_place;
	/**
	 * An int, so it reads 0 until set, while the String fields read null.
	 */
	private int jifen;
	private String free;
	private String passwd;
	/**
	 * getServer returns the stored list itself, not a copy, and it is null until setServer is
	 * called.
	 */
	private List<ServerBean> server;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSs_id() {
		return ss_id;
	}

	public void setSs_id(String ss_id) {
		this.ss_id = ss_id;
	}

	public String getIs_activation() {
		return is_activation;
	}

	public void setIs_activation(String is_activation) {
		this.is_activation = is_activation;
	}

	public String getOwnership_place() {
		return ownership_place;
	}

	public void setOwnership_place(String ownership_place) {
		this.ownership_place = ownership_place;
	}

	public int getJifen() {
		return jifen;
	}

	public void setJifen(int jifen) {
		this.jifen = jifen;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public List<ServerBean> getServer() {
		return server;
	}

	public void setServer(List<ServerBean> server) {
		this.server = server;
	}
}
