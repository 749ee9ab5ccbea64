/*
 * Wraps a list of DownloadAppItem entries under the name gameInfos, and the list stays null until
 * setGameInfos runs.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;
import java.util.List;

public class FreeFlowArrayBean  implements Serializable{

	List<DownloadAppItem> gameInfos;

	public List<DownloadAppItem> getGameInfos() {
		return gameInfos;
	}

	public void setGameInfos(List<DownloadAppItem> gameInfos) {
		this.gameInfos = gameInfos;
	}
	
}
