// Stand-in for the library the plug-in runs on: frames shown in turn, each for speed ticks of 50 ms.
package me.zalmeren.theapi.utils;

import java.util.List;

public class Animation {
	private final List<String> lines;
	private final long speed;

	public Animation(List<String> lines, long speed) {
		this.lines = lines;
		this.speed = speed;
	}

	public String get() {
		return lines.get((int) (System.currentTimeMillis() / (speed * 50) % lines.size()));
	}
}
