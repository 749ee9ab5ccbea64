/*
 * Each @Column field names its column and SQL type, and the accessors store and return values with
 * no checks or conversions, so the row and the item match only as far as callers set each field.
 * Being Serializable with no declared serialVersionUID, the class gets a computed serial version.
 * Adding, removing or retyping a field therefore stops older serialized copies from reading back.
 */
package cn.gc.popgame.beans;

import cn.gc.popgame.tools.db.annotation.Column;
import cn.gc.popgame.tools.db.annotation.Id;
import cn.gc.popgame.tools.db.annotation.Table;

import java.io.Serializable;

/**
 * A game update and its row in table updatetask (keyed by app_id).
 * downloadFile is the live downloader and editState a list edit mark: neither is stored; downloadFile
 * is not serialised either.
 */
@Table(name = "updatetask")
public class UpdateAppItem implements Serializable {
	@Column(name = "app_id", type = "TEXT")
	@Id
	private String id;
	@Column(name = "app_name", type = "TEXT")
	private String name;
	/**
	 * An int column; it reads 0 until set, and no state values are defined or checked in this
	 * class.
	 */
	@Column(name = "app_state", type = "INTEGER")
	private int downloadState;
	@Column(name = "package_name", type = "TEXT")
	private String packageName;
	@Column(name = "app_path", type = "TEXT")
	private String filePath;
	@Column(name = "game_url", type = "TEXT")
	private String game_url;
	@Column(name = "pic_url", type = "TEXT")
	private String pic_url;
	/**
	 * Kept as TEXT, like percentage, currentsize and current_download_speed, so arithmetic on any
	 * of them needs parsing first.
	 */
	@Column(name = "size", type = "TEXT")
	private String size;
	@Column(name = "version", type = "TEXT")
	private String version;
	@Column(name = "old_version", type = "TEXT")
	private String old_version;
	@Column(name = "percentage", type = "TEXT")
	private String percentage;
	@Column(name = "currentsize", type = "TEXT")
	private String currentsize;
	/**
	 * A long, so counts past the int limit of 2,147,483,647 (about 2 billion) still fit; both
	 * progress fields read 0 until set.
	 */
	@Column(name = "progressCount", type = "INTEGER")
	private long progressCount;
	@Column(name = "currentProgress", type = "INTEGER")
	private long currentProgress;
	@Column(name = "current_download_speed", type = "TEXT")
	private String current_download_speed;
	/**
	 * After a Java deserialization this reads null, so a caller must attach a fresh DownloadFile
	 * before using it.
	 */
	private transient DownloadFile downloadFile;
	/**
	 * Not transient, so unlike downloadFile it survives Java serialization, though it has no
	 * column; it reads 0 until set.
	 */
	private int editState;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getGame_url() {
		return game_url;
	}

	public void setGame_url(String game_url) {
		this.game_url = game_url;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOld_version() {
		return old_version;
	}

	public void setOld_version(String old_version) {
		this.old_version = old_version;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getCurrentsize() {
		return currentsize;
	}

	public void setCurrentsize(String currentsize) {
		this.currentsize = currentsize;
	}

	public long getProgressCount() {
		return progressCount;
	}

	public void setProgressCount(long progressCount) {
		this.progressCount = progressCount;
	}

	public long getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(long currentProgress) {
		this.currentProgress = currentProgress;
	}

	public String getCurrent_download_speed() {
		return current_download_speed;
	}

	public void setCurrent_download_speed(String current_download_speed) {
		this.current_download_speed = current_download_speed;
	}

	/**
	 * May return null: before setDownloadFile is called, and after deserialization.
	 */
	public DownloadFile getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(DownloadFile downloadFile) {
		this.downloadFile = downloadFile;
	}

	public int getEditState() {
		return editState;
	}

	public void setEditState(int editState) {
		this.editState = editState;
	}
}
