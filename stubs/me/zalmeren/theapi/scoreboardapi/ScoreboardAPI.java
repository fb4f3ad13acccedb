// Stand-in for the library the plug-in runs on: the board on one player's screen.
package me.zalmeren.theapi.scoreboardapi;

import org.bukkit.entity.Player;

public class ScoreboardAPI {
	private final Player player;

	public ScoreboardAPI(Player player) {
		this.player = player;
	}

	public void destroy() {
		player.board = null;
	}
}
