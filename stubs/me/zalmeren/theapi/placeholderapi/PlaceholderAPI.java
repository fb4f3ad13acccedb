// Stand-in for the library the plug-in runs on: fills in a player's placeholders.
package me.zalmeren.theapi.placeholderapi;

import org.bukkit.entity.Player;

public class PlaceholderAPI {
	public static String setPlaceholders(Player player, String text) {
		return text.replace("%player_name%", player.getName());
	}
}
