/*
 * Wraps a list of GameCircleBean entries under circlegameData, with a plain getter and setter, and
 * the list is null until it is set.
 */
package cn.gc.popgame.beans;

import java.io.Serializable;
import java.util.List;

public class GameCircleArrayBean implements Serializable {
	
	List<GameCircleBean> circlegameData; 

	public List<GameCircleBean> getCirclegameData() {
		return circlegameData;
	}

	public void setCirclegameData(List<GameCircleBean> circlegameData) {
		this.circlegameData = circlegameData;
	}
	
}
