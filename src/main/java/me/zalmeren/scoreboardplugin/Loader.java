/*
 * Plugin entry point. On enable it fills config defaults, saves both YAML files, builds the
 * animations, starts DisplayManager, and registers the join/quit listener and the board command.
 * The two Config objects are static and are read directly by AnimationManager and DisplayManager.
 * The command toggles the sender's board or another player's board, or reloads everything.
 */
package me.zalmeren.scoreboardplugin;

import java.util.Arrays;

import me.zalmeren.theapi.TheAPI;
import me.zalmeren.theapi.configapi.Config;
import me.zalmeren.theapi.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Loader extends JavaPlugin implements Listener {
	/**
	 * Shared with the other classes; created when the class loads, before onEnable adds defaults.
	 */
	protected static Config config = new Config("ScoreboardPlugin/Config.yml");
	protected static Config animConfig = new Config("ScoreboardPlugin/Animations.yml");

	@EventHandler
	public void onLogin(PlayerJoinEvent e) {
		DisplayManager.initializePlayer(e.getPlayer());
	}

	@EventHandler
	public void onLogout(PlayerQuitEvent e) {
		DisplayManager.removeCache(e.getPlayer());
	}

	public void onEnable() {
		config.addDefault("Show", "&0[&cScoreboard&0] &7Your scoreboard has been displayed");
		config.addDefault("Hide", "&0[&cScoreboard&0] &7Your scoreboard has been hidden");
		// Sample PerPlayer and PerWorld entries are added only when no such section exists, so
		// servers with their own entries get no sample beside them.
		if (!config.exists("PerPlayer")) {
			config.addDefault("PerPlayer.InputPlayerNameHere.Toggleable", false);
			config.addDefault("PerPlayer.InputPlayerNameHere.Name", "&cScoreboard title");
			config.addDefault("PerPlayer.InputPlayerNameHere.Lines", Arrays.asList("&7First line", "&8%animation-test%"));
		}
		if (!config.exists("PerWorld")) {
			config.addDefault("PerWorld.InputWorldHere.Toggleable", true);
			config.addDefault("PerWorld.InputWorldHere.Name", "&cScoreboard title");
			config.addDefault("PerWorld.InputWorldHere.Lines", Arrays.asList("&eUsing TheAPI", "&cThePAPI & PAPI"));
		}
		config.addDefault("Options.Toggleable", true);
		// Read by DisplayManager.load through StringUtils.calculate as the task period.
		config.addDefault("Options.RefleshTick", 20);
		config.addDefault("Options.Permission", "scoreboardplugin.use");
		config.addDefault("Options.ForbiddenWorlds", Arrays.asList("DisabledWorld", "NextWorld"));
		config.addDefault("Name", "&dScoreboard");
		config.addDefault("Lines", Arrays.asList("&7Your name:", " &r%player_name%"));
		config.save();

		animConfig.addDefault("test.lines", Arrays.asList("First animation", "Second animation", "Third animation", "Repeat!"));
		animConfig.addDefault("test.speed", 20);
		animConfig.save();

		// Animations are built before DisplayManager.load starts the task, so its runs find them
		// when replacing tokens.
		AnimationManager.reload();
		DisplayManager.load();
		Bukkit.getPluginManager().registerEvents(this, this);
		PluginCommand cmd = TheAPI.createCommand("board", this);
		cmd.setAliases(Arrays.asList("simplescore", "sb", "score"));
		cmd.setExecutor(new ScoreboardCommand());
		TheAPI.registerCommand(cmd);
	}

	/**
	 * With no arguments it toggles the sender's board. The reload argument needs
	 * scoreboardplugin.reload, and any other first argument is taken as a player name and needs
	 * scoreboardplugin.toggle.other. Missing permissions end silently.
	 */
	public class ScoreboardCommand implements CommandExecutor {
		@Override
		public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
			// With no arguments the sender is cast to Player, so the console gets nothing.
			if (args.length == 0) {
				if (!(sender instanceof Player) || !sender.hasPermission("scoreboardplugin.toggle"))
					return true;
				// hasToggled true means the board is hidden, so the toggle shows it.
				if (DisplayManager.hasToggled((Player) sender)) {
					DisplayManager.show((Player) sender);
					return true;
				}
				DisplayManager.hide((Player) sender);
				return true;
			}
			// Files reload first, then animations, then unload runs before load, so the old task
			// is cancelled and the new one uses the new period.
			if (args[0].equalsIgnoreCase("reload") && sender.hasPermission("scoreboardplugin.reload")) {
				config.reload();
				animConfig.reload();
				AnimationManager.reload();
				DisplayManager.unload();
				DisplayManager.load();
				return true;
			}
			// A first argument other than reload, or reload without its permission, is treated as
			// a player name.
			if (!sender.hasPermission("scoreboardplugin.toggle.other"))
				return true;
			Player p = TheAPI.getPlayer(args[0]);
			if (p == null) {
				sender.sendMessage("Player " + args[0] + " must be online");
				return true;
			}
			if (DisplayManager.hasToggled(p)) {
				DisplayManager.show(p);
				return true;
			}
			DisplayManager.hide(p);
			return true;
		}
	}

	/**
	 * Sends the message stored at path, such as Show or Hide, with PlaceholderAPI tokens filled in
	 * for that player.
	 */
	public static void sendMessages(Player p, String path) {
		TheAPI.msg(PlaceholderAPI.setPlaceholders(p, config.getString(path)), p);
	}
}
