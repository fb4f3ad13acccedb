// Stand-in for the library the plug-in runs on: stops a task by its id.
package me.zalmeren.theapi.scheduler;

import org.bukkit.Bukkit;

public class Scheduler {
	public static void cancelTask(int id) {
		Bukkit.cancel(id);
	}
}
