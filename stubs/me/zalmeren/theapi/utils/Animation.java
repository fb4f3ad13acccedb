// Stand-in for the library the plug-in runs on: frames shown in turn, each for speed ticks of the server.
package me.zalmeren.theapi.utils;

import java.util.List;

import org.bukkit.Bukkit;

public class Animation {
	private final List<String> lines;
	private final long speed;

	public Animation(List<String> lines, long speed) {
		this.lines = lines;
		this.speed = speed;
	}

	public String get() {
		return lines.get((int) (Bukkit.getCurrentTick() / speed % lines.size()));
	}
}
