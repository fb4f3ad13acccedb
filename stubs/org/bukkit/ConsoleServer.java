// Stand-in for the server: loads the plug-in that plugin.yml names and takes the console lines of README.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer {
	/** The console holds every permission and prints plain text. */
	static final CommandSender CONSOLE = new CommandSender() {
		@Override
		public boolean hasPermission(String permission) {
			return true;
		}

		@Override
		public void sendMessage(String message) {
			System.out.println(message);
		}
	};

	public static void main(String[] args) throws Exception {
		start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;)
			try {
				line(line);
			} catch (Exception e) {
				System.out.println("Error on '" + line + "': " + e);
			}
		stop();
	}

	public static void start() throws Exception {
		// Only main is read from plugin.yml and only onEnable runs; Bukkit also calls onLoad first
		// and registers the commands plugin.yml lists.
		Map<String, Object> description = new Yaml().load(ConsoleServer.class.getResourceAsStream("/plugin.yml"));
		((JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance()).onEnable();
	}

	public static void line(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("join")) {
			Player player = new Player(words[1], new World(words[2]), new HashSet<>(Arrays.asList(words).subList(3, words.length)));
			Bukkit.players.put(player.getName(), player);
			Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
		} else if (words[0].equals("quit")) {
			Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(Bukkit.players.get(words[1])));
			Bukkit.players.remove(words[1]);
		} else if (words[0].equals("wait")) {
			for (int tick = 0; tick < Integer.parseInt(words[1]); tick++) {
				Thread.sleep(50);
				Bukkit.tick();
			}
		} else if (words[0].equals("look")) {
			Player player = Bukkit.players.get(words[1]);
			if (player == null || player.board == null)
				System.out.println(words[1] + " has no board");
			else
				player.board.forEach(System.out::println);
		} else if (words[0].startsWith("/"))
			command(CONSOLE, words, 0);
		else if (words.length > 1 && words[1].startsWith("/"))
			command(Bukkit.players.get(words[0]), words, 1);
	}

	private static void command(CommandSender sender, String[] words, int at) {
		String label = words[at].substring(1);
		PluginCommand command = Bukkit.commands.get(label.toLowerCase());
		// Bukkit sends the usage from plugin.yml when onCommand returns false; this stub drops
		// that result.
		if (command == null)
			sender.sendMessage("Unknown command");
		else
			command.execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
	}

	/** Everyone online leaves, then the server forgets its listeners, tasks and commands. */
	public static void stop() throws Exception {
		// No onDisable runs, unlike Bukkit, which disables each plug-in on shutdown.
		for (String name : new ArrayList<>(Bukkit.players.keySet()))
			line("quit " + name);
		Bukkit.pluginManager = new PluginManager();
		Bukkit.tasks.clear();
		Bukkit.commands.clear();
	}
}
