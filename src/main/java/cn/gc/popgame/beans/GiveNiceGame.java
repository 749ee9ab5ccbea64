/*
 * Maps to the give_nice table through the project's annotations, with gameid stored in the game_id
 * column and marked as the id.
 */
package cn.gc.popgame.beans;

import cn.gc.popgame.tools.db.annotation.Column;
import cn.gc.popgame.tools.db.annotation.Id;
import cn.gc.popgame.tools.db.annotation.Table;

@Table(name = "give_nice")
public class GiveNiceGame {
	@Column(name = "game_id")
	@Id
	private String gameid;

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}
}
