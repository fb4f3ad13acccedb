// Stand-in for the library the plug-in runs on: builds a board, then sends it to a player.
package me.zalmeren.theapi.scoreboardapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

public class SimpleScore {
	/** Each player's board by the player's name. */
	private static final Map<String, ScoreboardAPI> scores = new HashMap<>();
	private List<String> board = new ArrayList<>(List.of(""));

	public void setTitle(String title) {
		board.set(0, title);
	}

	public void addLine(String line) {
		board.add(line);
	}

	/** The player sees the title and the lines added since the last send; the next board starts empty. */
	public void send(Player player) {
		scores.computeIfAbsent(player.getName(), name -> new ScoreboardAPI(player));
		player.board = board;
		board = new ArrayList<>(List.of(""));
	}
}
