// Stand-in for the library the plug-in runs on: commands, players, colours, messages and stored user data.
package me.zalmeren.theapi;

import java.util.Collection;

import me.zalmeren.theapi.configapi.Config;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class TheAPI {
	public static PluginCommand createCommand(String name, JavaPlugin plugin) {
		return new PluginCommand(name);
	}

	public static void registerCommand(PluginCommand command) {
		Bukkit.commands.put(command.getName(), command);
		for (String alias : command.getAliases())
			Bukkit.commands.put(alias, command);
	}

	public static Player getPlayer(String name) {
		return Bukkit.players.get(name);
	}

	public static Collection<Player> getOnlinePlayers() {
		return Bukkit.players.values();
	}

	public static String colorize(String text) {
		return text.replaceAll("&([0-9a-fk-or])", "§$1");
	}

	public static void msg(String text, CommandSender sender) {
		sender.sendMessage(colorize(text));
	}

	/** The player's data, kept in plugins/TheAPI/User/NAME.yml. */
	public static Config getUser(Player player) {
		return new Config("TheAPI/User/" + player.getName() + ".yml");
	}
}
