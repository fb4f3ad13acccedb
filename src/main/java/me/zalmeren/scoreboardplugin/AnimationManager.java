/*
 * Keeps one Animation per top-level key of the animation config and expands those animations,
 * colour codes and PlaceholderAPI tokens in scoreboard text.
 */
package me.zalmeren.scoreboardplugin;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import me.zalmeren.theapi.TheAPI;
import me.zalmeren.theapi.placeholderapi.PlaceholderAPI;
import me.zalmeren.theapi.utils.Animation;
import me.zalmeren.theapi.utils.StringUtils;

import org.bukkit.entity.Player;

public class AnimationManager {
	static Map<String, Animation> animations = new HashMap<>();

	public static void reload() {
		animations.clear();
		for (String anim : Loader.animConfig.getKeys())
			animations
					.put(anim, new Animation(Loader.animConfig.getStringList(anim + ".lines"),
							(long) StringUtils.calculate(Loader.animConfig.getString(anim + ".speed"))));
	}

	public static String replace(Player p, String where) {
		if (where == null)
			return null;
		for (Entry<String, Animation> animation : animations.entrySet())
			where = where.replace("%animation-" + animation.getKey() + "%", animation.getValue().get());
		return PlaceholderAPI.setPlaceholders(p, TheAPI.colorize(where));
	}
}
