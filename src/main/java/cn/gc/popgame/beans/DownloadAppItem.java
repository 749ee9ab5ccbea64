/*
 * Each getter and setter reads or writes its field directly, with no checks. So values such as
 * percentage or current_download_speed are kept exactly as the caller formatted them. Several
 * column names differ from the field names: id is app_id, name is app_name, downloadState is
 * app_state, filePath is app_path and editState is app_enedit. The name given in the annotation,
 * not the field name, is what the table holds. Most descriptive fields are TEXT; the state, edit
 * state, offline time and progress fields are INTEGER.
 */
package cn.gc.popgame.beans;

import cn.gc.popgame.tools.db.annotation.Column;
import cn.gc.popgame.tools.db.annotation.Id;
import cn.gc.popgame.tools.db.annotation.Table;

import java.io.Serializable;

/**
 * A game as the server lists it, and its row in table downloadtask (keyed by app_id).
 * downloadFile is the live downloader and position a list place: neither is stored nor serialised.
 */
@Table(name = "downloadtask")
public class DownloadAppItem implements Serializable {
	@Column(name = "app_id", type = "TEXT")
	@Id
	private String id;
	@Column(name = "app_name", type = "TEXT")
	private String name;
	/**
	 * A plain int; nothing in this class names its values, so their meaning lies with the code
	 * that sets them.
	 */
	@Column(name = "app_state", type = "INTEGER")
	private int downloadState;
	@Column(name = "package_name", type = "TEXT")
	private String packageName;
	@Column(name = "app_path", type = "TEXT")
	private String filePath;
	@Column(name = "flow", type = "TEXT")
	private String flow;
	@Column(name = "app_enedit", type = "INTEGER")
	private int editState;
	@Column(name = "game_url", type = "TEXT")
	private String game_url;
	@Column(name = "pic_url", type = "TEXT")
	private String pic_url;
	@Column(name = "icon", type = "TEXT")
	private String icon;
	@Column(name = "pic_big", type = "TEXT")
	private String pic_big;
	@Column(name = "size", type = "TEXT")
	private String size;
	@Column(name = "version", type = "TEXT")
	private String version;
	@Column(name = "date", type = "TEXT")
	private String date;
	@Column(name = "info", type = "TEXT")
	private String info;
	@Column(name = "label", type = "TEXT")
	private String label;
	@Column(name = "zhan", type = "TEXT")
	private String zhan;
	/**
	 * Stored as INTEGER, like downloadState and editState, while the other descriptive fields are
	 * TEXT.
	 */
	@Column(name = "pack_offtime", type = "INTEGER")
	private int pack_offtime;
	@Column(name = "actionString", type = "TEXT")
	private String actionString;
	/**
	 * percentage and current_download_speed are text, so whatever formatting the caller applies is
	 * stored as is.
	 */
	@Column(name = "percentage", type = "TEXT")
	private String percentage;
	/**
	 * progressCount and currentProgress are long, matching the long count and current values that
	 * AsyncCallBack.onLoading delivers, so copying those values needs no narrowing cast.
	 */
	@Column(name = "progressCount", type = "INTEGER")
	private long progressCount;
	@Column(name = "currentProgress", type = "INTEGER")
	private long currentProgress;
	@Column(name = "current_download_speed", type = "TEXT")
	private String current_download_speed;
	/**
	 * After deserialization this is null, so a new DownloadFile must be set before stopDownload
	 * can reach a running download.
	 */
	private transient DownloadFile downloadFile;
	private int position;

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

	public String getFlow() {
		return flow;
	}

	public void setFlow(String flow) {
		this.flow = flow;
	}

	public int getEditState() {
		return editState;
	}

	public void setEditState(int editState) {
		this.editState = editState;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPic_big() {
		return pic_big;
	}

	public void setPic_big(String pic_big) {
		this.pic_big = pic_big;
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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getZhan() {
		return zhan;
	}

	public void setZhan(String zhan) {
		this.zhan = zhan;
	}

	public int getPack_offtime() {
		return pack_offtime;
	}

	public void setPack_offtime(int pack_offtime) {
		this.pack_offtime = pack_offtime;
	}

	public String getActionString() {
		return actionString;
	}

	public void setActionString(String actionString) {
		this.actionString = actionString;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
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

	public DownloadFile getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(DownloadFile downloadFile) {
		this.downloadFile = downloadFile;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
