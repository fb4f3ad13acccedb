// Stand-in for the library the plug-in runs on: a task for the server's scheduler.
package me.zalmeren.theapi.scheduler;

import org.bukkit.Bukkit;

public abstract class Tasker implements Runnable {
	/** Returns the task's id. */
	public int runRepeating(long delay, long period) {
		return Bukkit.schedule(this, delay, period);
	}
}
