// Stand-in for the server's API: the state of the one server that ConsoleServer runs.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	/** Online players by name, and commands by name and alias. */
	public static final Map<String, Player> players = new LinkedHashMap<>();
	public static final Map<String, PluginCommand> commands = new HashMap<>();
	static PluginManager pluginManager = new PluginManager();
	static final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private static int lastId;
	private static long currentTick;

	private static class Task {
		Runnable run;
		long next, period;
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static long getCurrentTick() {
		return currentTick;
	}

	/** A delay of 0 runs the task on the next tick. */
	public static int schedule(Runnable run, long delay, long period) {
		Task task = new Task();
		task.run = run;
		task.next = currentTick + Math.max(delay, 1);
		task.period = period;
		tasks.put(++lastId, task);
		return lastId;
	}

	public static void cancel(int id) {
		tasks.remove(id);
	}

	static void tick() {
		currentTick++;
		for (Task task : new ArrayList<>(tasks.values()))
			if (task.next <= currentTick) {
				task.next += task.period;
				task.run.run();
			}
	}
}
