/*
 * Decides for each online player whether the shared SimpleScore board is drawn or torn down, and
 * with which title and lines. Two name lists carry the state: ignore holds players whose stored
 * Scoreboard-See flag is true, and hide marks players whose board the code has removed. Commands
 * call hide and show to change the flag and the lists, while the repeating task started by load
 * re-checks permission, world and toggle rules every period and then redraws or destroys boards.
 * Loader calls initializePlayer on join and removeCache on quit, and unload must precede another
 * load so the old task is cancelled.
 */
package me.zalmeren.scoreboardplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.zalmeren.theapi.TheAPI;
import me.zalmeren.theapi.scheduler.Scheduler;
import me.zalmeren.theapi.scheduler.Tasker;
import me.zalmeren.theapi.scoreboardapi.ScoreboardAPI;
import me.zalmeren.theapi.scoreboardapi.SimpleScore;
import me.zalmeren.theapi.utils.StringUtils;
import me.zalmeren.theapi.utils.reflections.Ref;

import org.bukkit.entity.Player;

public class DisplayManager {
	/**
	 * Restores the ignore entry from the saved flag, so a player who hid the board before leaving
	 * stays hidden, and drops any board left in SimpleScore's scores map under this name.
	 */
	public static void initializePlayer(Player player) {
		if (TheAPI.getUser(player).getBoolean("Scoreboard-See"))
			if (!ignore.contains(player.getName()))
				ignore.add(player.getName());
		ScoreboardAPI was = (ScoreboardAPI) ((Map) Ref.getNulled(SimpleScore.class, "scores")).remove(player.getName()); //remove cache if there is some
		if (was != null)
			was.destroy();
	}

	/**
	 * Runs on quit and forgets the player's list entries, so a later join starts from the saved
	 * flag alone.
	 */
	public static void removeCache(Player player) {
		ignore.remove(player.getName());
		hide.remove(player.getName());
		ScoreboardAPI was = (ScoreboardAPI) ((Map) Ref.getNulled(SimpleScore.class, "scores")).remove(player.getName()); //remove cache if there is some
		if (was != null)
			was.destroy();
	}

	/**
	 * Stores false, so hasToggled reads false. Nothing is redrawn here; the next task run sends
	 * the board if permission and world allow it.
	 */
	public static void show(Player player) {
		TheAPI.getUser(player).setAndSave("Scoreboard-See", false);
		ignore.remove(player.getName());
		hide.remove(player.getName());
		Loader.sendMessages(player, "Show");
	}

	/**
	 * One board object is shared by every player and by the task, so its title and lines are set
	 * and sent in one go for a single player.
	 */
	private static SimpleScore score = new SimpleScore();

	/**
	 * Stores true, so the next toggle shows the board again. When the board is toggleable it is
	 * removed at once; otherwise it is redrawn now and the task keeps drawing it each period.
	 */
	public static void hide(Player player) {
		TheAPI.getUser(player).setAndSave("Scoreboard-See", true);
		if (!ignore.contains(player.getName()))
			ignore.add(player.getName());
		Loader.sendMessages(player, "Hide");
		if (isToggleable(player)) {
			hide.add(player.getName());
			ScoreboardAPI was = (ScoreboardAPI) ((Map) Ref.getNulled(SimpleScore.class, "scores")).remove(player.getName()); //remove cache if there is some
			if (was != null)
				was.destroy();
			return;
		}
		// A board the task has torn down (no permission, or a forbidden world) is not redrawn.
		if (hide.contains(player.getName()))
			return;
		// Key precedence: a PerPlayer section beats a PerWorld one, which beats the top-level Name
		// and Lines. Example: player Steve in world nether, with only PerWorld.nether configured,
		// reads PerWorld.nether.Name and PerWorld.nether.Lines.
		String name = "Name";
		String val = "Lines";
		if (Loader.config.exists("PerPlayer." + player.getName())) {
			name = "PerPlayer." + player.getName() + ".Name";
			val = "PerPlayer." + player.getName() + ".Lines";
		} else if (Loader.config.exists("PerWorld." + player.getWorld().getName())) {
			name = "PerWorld." + player.getWorld().getName() + ".Name";
			val = "PerWorld." + player.getWorld().getName() + ".Lines";
		}
		score.setTitle(AnimationManager.replace(player, Loader.config.getString(name)));
		for (String line : Loader.config.getStringList(val)) {
			score.addLine(AnimationManager.replace(player, line));
		}
		score.send(player);
	}

	/**
	 * A player with no stored flag counts as true.
	 */
	public static boolean has(Player player) {
		return TheAPI.getUser(player).exists("Scoreboard-See") ? TheAPI.getUser(player).getBoolean("Scoreboard-See") : true;
	}

	/**
	 * Uses the same precedence as the title lookup: PerPlayer.<name>.Toggleable, then
	 * PerWorld.<world>.Toggleable, then Options.Toggleable.
	 */
	public static boolean isToggleable(Player player) {
		return Loader.config.exists("PerPlayer." + player.getName()) ? Loader.config.getBoolean("PerPlayer." + player.getName() + ".Toggleable") : Loader.config.exists("PerWorld." + player.getWorld().getName()) ? Loader.config.getBoolean("PerWorld." + player.getWorld().getName() + ".Toggleable") : Loader.config.getBoolean("Options.Toggleable");
	}

	/**
	 * True after hide and false after show; the command uses it to pick the opposite action.
	 */
	public static boolean hasToggled(Player player) {
		return TheAPI.getUser(player).getBoolean("Scoreboard-See");
	}

	/**
	 * Ids returned by runRepeating, cancelled in unload.
	 */
	private static Set<Integer> tasks = new HashSet<>();
	/**
	 * Names of players who asked to hide the board.
	 */
	private static List<String> ignore = new ArrayList<>();
	/**
	 * Names of players whose board is currently removed, either by their own toggle or by the
	 * permission and world checks.
	 */
	private static List<String> hide = new ArrayList<>();

	/**
	 * Seeds ignore for players already online, then starts one repeating task. Its period is
	 * Options.RefleshTick evaluated by StringUtils.calculate and cast to long, so the default 20
	 * gives one pass every 20 ticks.
	 */
	public static void load() {
		for (Player p : TheAPI.getOnlinePlayers())
			initializePlayer(p);
		tasks.add(new Tasker() {

			@Override
			public void run() {
				for (Player p : TheAPI.getOnlinePlayers()) {
					// Any exception is swallowed per player, so one failing player does not stop
					// the pass over the others.
					try {
						// The hide check makes a missing permission tear the board down only once,
						// not on every run. Once the permission is back, the branches below decide
						// again.
						if (!p.hasPermission(Loader.config.getString("Options.Permission"))) {
							if (hide.contains(p.getName()))
								continue;
							hide.add(p.getName());
							ScoreboardAPI was = (ScoreboardAPI) ((Map) Ref.getNulled(SimpleScore.class, "scores")).remove(p.getName());
							if (was != null)
								was.destroy();
							continue;
						}
						// Forbidden worlds behave like a missing permission, and the list is read
						// from config on every run.
						if (Loader.config.getStringList("Options.ForbiddenWorlds").contains(p.getWorld().getName())) {
							if (hide.contains(p.getName()))
								continue;
							hide.add(p.getName());
							ScoreboardAPI was = (ScoreboardAPI) ((Map) Ref.getNulled(SimpleScore.class, "scores")).remove(p.getName());
							if (was != null)
								was.destroy();
							continue;
						}
						// Player has hidden the board with the command.
						if (ignore.contains(p.getName())) {
							if (hide.contains(p.getName())) {
								//hidden scoreboards come back once they can't be toggled
								if (isToggleable(p))
									continue;
								hide.remove(p.getName());
								String name = "Name";
								String val = "Lines";
								if (Loader.config.exists("PerPlayer." + p.getName())) {
									name = "PerPlayer." + p.getName() + ".Name";
									val = "PerPlayer." + p.getName() + ".Lines";
								} else if (Loader.config.exists("PerWorld." + p.getWorld().getName())) {
									name = "PerWorld." + p.getWorld().getName() + ".Name";
									val = "PerWorld." + p.getWorld().getName() + ".Lines";
								}
								score.setTitle(AnimationManager.replace(p, Loader.config.getString(name)));
								for (String line : Loader.config.getStringList(val)) {
									score.addLine(AnimationManager.replace(p, line));
								}
								score.send(p);
								continue;
							}
							// The first run after hide, for a toggleable board, removes the board
							// and marks the player in hide.
							if (isToggleable(p)) {
								hide.add(p.getName());
								ScoreboardAPI was = (ScoreboardAPI) ((Map) Ref.getNulled(SimpleScore.class, "scores")).remove(p.getName());
								if (was != null)
									was.destroy();
								continue;
							}
							//not toggleable, keep showing it
							String name = "Name";
							String val = "Lines";
							if (Loader.config.exists("PerPlayer." + p.getName())) {
								name = "PerPlayer." + p.getName() + ".Name";
								val = "PerPlayer." + p.getName() + ".Lines";
							} else if (Loader.config.exists("PerWorld." + p.getWorld().getName())) {
								name = "PerWorld." + p.getWorld().getName() + ".Name";
								val = "PerWorld." + p.getWorld().getName() + ".Lines";
							}
							// Redrawn every period, so animation frames and placeholders advance.
							score.setTitle(AnimationManager.replace(p, Loader.config.getString(name)));
							for (String line : Loader.config.getStringList(val)) {
								score.addLine(AnimationManager.replace(p, line));
							}
							score.send(p);
							continue;
						}
						// Clears any hide mark left by an earlier permission, world or toggle
						// removal before redrawing.
						hide.remove(p.getName());
						String name = "Name";
						String val = "Lines";
						if (Loader.config.exists("PerPlayer." + p.getName())) {
							name = "PerPlayer." + p.getName() + ".Name";
							val = "PerPlayer." + p.getName() + ".Lines";
						} else if (Loader.config.exists("PerWorld." + p.getWorld().getName())) {
							name = "PerWorld." + p.getWorld().getName() + ".Name";
							val = "PerWorld." + p.getWorld().getName() + ".Lines";
						}
						score.setTitle(AnimationManager.replace(p, Loader.config.getString(name)));
						for (String line : Loader.config.getStringList(val)) {
							score.addLine(AnimationManager.replace(p, line));
						}
						score.send(p);
					} catch (Exception ignored) {
					}
				}

			}

		}.runRepeating(0, (long) StringUtils.calculate(Loader.config.getString("Options.RefleshTick"))));
	}

	/**
	 * Cancels every task, destroys online players' boards and empties both lists so that load
	 * starts fresh; the reload command calls this right before load.
	 */
	public static void unload() {
		for (int task : tasks)
			Scheduler.cancelTask(task);
		for (Player p : TheAPI.getOnlinePlayers()) {
			ScoreboardAPI was = (ScoreboardAPI) ((Map) Ref.getNulled(SimpleScore.class, "scores")).remove(p.getName()); //remove cache if there is some
			if (was != null)
				was.destroy();
		}
		tasks.clear();
		ignore.clear();
		hide.clear();
	}
}
