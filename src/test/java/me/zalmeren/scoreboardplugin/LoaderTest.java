/*
 * Runs the plug-in end to end through ConsoleServer by feeding it console lines (join, quit, wait,
 * look and slash commands) and comparing everything printed. start empties the plugins folder,
 * sends System.out into a buffer and boots. boot reloads Loader's two static config objects before
 * ConsoleServer.start enables the plug-in, so a boot, even one inside a test, sees the files as
 * they now are on disk. run clears the buffer first, so each assertion sees only the output of its
 * own lines. stop quits every player and restores the real output, because the server's maps and
 * Loader's configs are static and outlive a test.
 */
package me.zalmeren.scoreboardplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import me.zalmeren.theapi.TheAPI;
import me.zalmeren.theapi.configapi.Config;

import org.bukkit.ConsoleServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the plug-in through the stand-in server, as its console lines would. */
class LoaderTest {
	/**
	 * Kept so that stop can restore console output after each test has redirected it.
	 */
	private static final PrintStream STDOUT = System.out;
	/**
	 * The trailing newline comes from println in Player.sendMessage, which also prefixes the
	 * player's name, so tests prepend "[Name] ".
	 */
	private static final String HIDE = "§0[§cScoreboard§0] §7Your scoreboard has been hidden\n";
	private static final String SHOW = "§0[§cScoreboard§0] §7Your scoreboard has been displayed\n";
	/**
	 * The default top-level board as look prints it; its last line ends with the viewer's name, so
	 * each use appends the name and a newline.
	 */
	private static final String BOARD = "§dScoreboard\n§7Your name:\n §r";
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeEach
	void start() throws Exception {
		// Files come before their folders in reverse order, because File.delete does nothing on a
		// folder that is not empty; with the folder gone, onEnable writes fresh default files for
		// every test.
		if (Files.exists(Path.of("plugins")))
			try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		// Autoflush and UTF-8 here must match toString(UTF_8) in run, or the § colour signs would
		// not round-trip.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		boot();
	}

	/** A server start reads the files afresh, as a new process would. */
	private static void boot() throws Exception {
		// These objects are static and so survive a boot; reloading them makes a restart read the
		// files as a new process would, including any change made by edit.
		Loader.config.reload();
		Loader.animConfig.reload();
		ConsoleServer.start();
	}

	@AfterEach
	void stop() throws Exception {
		// Players quit first, so the plug-in's quit handler still runs before its listeners, tasks
		// and commands are dropped.
		ConsoleServer.stop();
		System.setOut(STDOUT);
	}

	private String run(String... lines) throws Exception {
		// Without the reset, the output of earlier lines and of the boot would end up in the
		// returned text.
		out.reset();
		for (String line : lines)
			ConsoleServer.line(line);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void edit(String file, String from, String to) throws Exception {
		Path path = Path.of("plugins/ScoreboardPlugin", file);
		String text = Files.readString(path);
		// Fails loudly if a default file no longer holds the text, instead of silently editing
		// nothing; replace changes every occurrence.
		assertTrue(text.contains(from), from);
		Files.writeString(path, text.replace(from, to));
	}

	@Test
	void enableWritesDefaultsAndRegistersBoardWithAliases() throws Exception {
		// Reads the file that onEnable wrote, not the plug-in's in-memory copy.
		Config config = new Config("ScoreboardPlugin/Config.yml");
		assertEquals("scoreboardplugin.use", config.getString("Options.Permission"));
		assertEquals(List.of("DisabledWorld", "NextWorld"), config.getStringList("Options.ForbiddenWorlds"));
		assertTrue(config.exists("PerPlayer.InputPlayerNameHere.Lines") && config.exists("PerWorld.InputWorldHere.Name"));
		assertEquals("20", new Config("ScoreboardPlugin/Animations.yml").getString("test.speed"));
		// Every label, the name and each alias, reaches the same executor; X is not online, so
		// each run answers with the same message.
		for (String label : List.of("board", "simplescore", "sb", "score"))
			assertEquals("Player X must be online\n", run("/" + label + " X"));
	}

	@Test
	void enableKeepsAdminValuesAndDropsRenamedExamples() throws Exception {
		edit("Config.yml", "RefleshTick: 20", "RefleshTick: 5");
		edit("Config.yml", "InputPlayerNameHere", "Alex");
		edit("Config.yml", "InputWorldHere", "nether");
		// Stop and boot act as a restart: the admin's value 5 must survive, and example sections
		// whose keys were renamed must not be added back.
		ConsoleServer.stop();
		boot();
		Config config = new Config("ScoreboardPlugin/Config.yml");
		assertEquals("5", config.getString("Options.RefleshTick"));
		assertTrue(config.exists("PerPlayer.Alex") && config.exists("PerWorld.nether"));
		assertFalse(config.exists("PerPlayer.InputPlayerNameHere") || config.exists("PerWorld.InputWorldHere"));
	}

	@Test
	void boardTextAndToggleableComeFromPerPlayerThenPerWorldThenTopLevel() throws Exception {
		// Trace: Alex in world matches his PerPlayer entry and shows Alex/a; Bob in world has no
		// player entry and gets the PerWorld entry World/w; Carl in nether matches neither and
		// falls back to the top-level board.
		edit("Config.yml", "PerPlayer:\n", "PerPlayer:\n  Alex:\n    Toggleable: true\n    Name: Alex\n    Lines: [a]\n");
		edit("Config.yml", "PerWorld:\n", "PerWorld:\n  world:\n    Toggleable: false\n    Name: World\n    Lines: [w]\n");
		// The anchor picks the Toggleable line just above RefleshTick, the top-level one under
		// Options, so Carl's fallback value becomes false.
		edit("Config.yml", "Toggleable: true\n  RefleshTick", "Toggleable: false\n  RefleshTick");
		// Reload comes first so the plug-in sees the edits, and "wait 1" lets the repeating task
		// draw the boards before look.
		assertEquals("Alex\na\nWorld\nw\n" + BOARD + "Carl\n", run("/board reload", "join Alex world scoreboardplugin.use",
				"join Bob world scoreboardplugin.use", "join Carl nether scoreboardplugin.use", "wait 1", "look Alex", "look Bob", "look Carl"));
		// Toggleable follows the same order: Alex true from his entry, Bob false from the world
		// entry, Carl false from the top level.
		assertEquals(List.of(true, false, false), Stream.of("Alex", "Bob", "Carl").map(name -> DisplayManager.isToggleable(TheAPI.getPlayer(name))).toList());
	}

	@Test
	void noBoardWithoutPermissionOrInForbiddenWorldEvenWhenUntoggleableUntilTheCauseIsGone() throws Exception {
		edit("Config.yml", "Toggleable: true\n  RefleshTick", "Toggleable: false\n  RefleshTick");
		// Bob lacks the use permission, and Carl is in a forbidden world; both also run /board,
		// and with Toggleable false that stored choice does not keep the board away later.
		run("/board reload", "join Bob world scoreboardplugin.toggle", "join Carl DisabledWorld scoreboardplugin.use scoreboardplugin.toggle",
				"Bob /board", "Carl /board", "wait 1");
		assertEquals("Bob has no board\nCarl has no board\n", run("look Bob", "look Carl"));
		// Carl's world becomes allowed after a reload alone, but Bob must rejoin, because a
		// player's permissions are fixed by the join line.
		edit("Config.yml", "- DisabledWorld\n", "");
		assertEquals(BOARD + "Bob\n" + BOARD + "Carl\n",
				run("quit Bob", "join Bob world scoreboardplugin.use", "/board reload", "wait 1", "look Bob", "look Carl"));
	}

	@Test
	void boardCommandHidesThenShowsOwnBoard() throws Exception {
		// The board is gone at once, with no tick needed.
		assertEquals("[Steve] " + HIDE + "Steve has no board\n",
				run("join Steve world scoreboardplugin.use scoreboardplugin.toggle", "wait 1", "Steve /board", "look Steve"));
		// The choice is kept in the user's TheAPI file, so it outlives a quit or a restart.
		assertEquals("Scoreboard-See: true\n", Files.readString(Path.of("plugins/TheAPI/User/Steve.yml")));
		// Showing does not draw at once; the board returns only after the task runs, within 20
		// ticks, the default RefleshTick.
		assertEquals("[Steve] " + SHOW + "Steve has no board\n" + BOARD + "Steve\n", run("Steve /board", "look Steve", "wait 20", "look Steve"));
	}

	@Test
	void hidingAnUntoggleableBoardStoresTheChoiceButKeepsTheBoard() throws Exception {
		// This name matches the example PerPlayer entry; the board is still drawn both before and
		// after the tick despite the hide message.
		String out = run("join InputPlayerNameHere world scoreboardplugin.use scoreboardplugin.toggle", "InputPlayerNameHere /board",
				"look InputPlayerNameHere", "wait 1", "look InputPlayerNameHere");
		// \Q..\E quotes the message so its brackets are not regex syntax; [^\n]+ accepts whichever
		// animation frame is current.
		assertTrue(out.matches("\\Q[InputPlayerNameHere] " + HIDE + "\\E(§cScoreboard title\n§7First line\n§8[^\n]+\n){2}"), out);
		assertTrue(DisplayManager.hasToggled(TheAPI.getPlayer("InputPlayerNameHere")));
	}

	@Test
	void boardNameTogglesAnotherPlayersBoard() throws Exception {
		// The console holds every permission, so it hides Steve's board although Steve has only
		// the use permission; the message goes to Steve.
		assertEquals("[Steve] " + HIDE + "Steve has no board\n", run("join Steve world scoreboardplugin.use", "wait 1", "/board Steve", "look Steve"));
		assertEquals("Player Nobody must be online\n", run("/board Nobody"));
	}

	@Test
	void commandsWithoutTheirPermissionDoNothingAndReloadIsTakenAsAName() throws Exception {
		// Without the reload permission, "reload" is read as a player name, and the reply goes to
		// Op.
		assertEquals("[Op] Player reload must be online\n", run("join Op world scoreboardplugin.toggle.other", "Op /board reload"));
		// With only the use permission, both /board forms print nothing and change nothing.
		assertEquals(BOARD + "Bob\n", run("join Bob world scoreboardplugin.use", "Bob /board", "Bob /board Op", "wait 1", "look Bob"));
	}

	@Test
	void reloadReadsBothFilesAndRestartsTheTaskWithTheNewPeriod() throws Exception {
		// The task has already started with the old period, so the reload must cancel it and start
		// it again.
		run("wait 1");
		edit("Config.yml", "RefleshTick: 20", "RefleshTick: 2");
		// A single frame means the third line can only read Reloaded if the animations file was
		// read again.
		Files.writeString(Path.of("plugins/ScoreboardPlugin/Animations.yml"), "test:\n  lines: [Reloaded]\n  speed: 20\n");
		assertEquals("§cScoreboard title\n§7First line\n§8Reloaded\n",
				run("/board reload", "wait 1", "join InputPlayerNameHere world scoreboardplugin.use", "wait 2", "look InputPlayerNameHere"));
	}

	@Test
	void quitDropsTheBoardAndAHiddenBoardStaysHiddenOnRejoinAfterARestart() throws Exception {
		run("join Steve world scoreboardplugin.use scoreboardplugin.toggle", "wait 1");
		Player steve = TheAPI.getPlayer("Steve");
		assertEquals("[Steve] " + HIDE, run("quit Steve", "join Steve world scoreboardplugin.use scoreboardplugin.toggle", "Steve /board", "quit Steve"));
		// steve is the Player from the first join, so this checks that the first quit removed its
		// board.
		assertNull(steve.board);
		ConsoleServer.stop();
		boot();
		// The rejoin has no toggle permission, yet the board stays hidden, because the stored
		// choice survived the restart.
		assertEquals("Steve has no board\n", run("join Steve world scoreboardplugin.use", "wait 1", "look Steve"));
	}

	@Test
	void animationShowsTheNextFrameAfterItsSpeed() throws Exception {
		List<String> frames = List.of("First animation", "Second animation", "Third animation", "Repeat!");
		// Index 2 is the animated third line, still carrying its §8 prefix.
		String first = run("join InputPlayerNameHere world scoreboardplugin.use", "wait 1", "look InputPlayerNameHere").split("\n")[2];
		String next = run("wait 20", "look InputPlayerNameHere").split("\n")[2];
		// Trace: speed is 20 ticks, so after "wait 20" the next frame shows, wrapping with % 4, so
		// Repeat! is followed by First animation; substring(2) strips §8 before the lookup.
		assertEquals("§8" + frames.get((frames.indexOf(first.substring(2)) + 1) % 4), next);
	}

	@Test
	void coloursAndPlayerNameAreFilledInMessages() throws Exception {
		// "& " is not a colour code, so it stays as it is, while &a becomes §a and the placeholder
		// becomes the name.
		edit("Config.yml", "'&0[&cScoreboard&0] &7Your scoreboard has been hidden'", "'&aBye %player_name% & co'");
		assertEquals("[Steve] §aBye Steve & co\n", run("/board reload", "join Steve world", "/board Steve"));
	}

	@Test
	void hasAndHasToggledFollowTheStoredFlag() throws Exception {
		run("join Steve world");
		Player steve = TheAPI.getPlayer("Steve");
		// Across zero, one and two toggles, the pair (has, hasToggled) goes (true, false), then
		// (true, true), then (false, false).
		assertTrue(DisplayManager.has(steve) && !DisplayManager.hasToggled(steve));
		run("/board Steve");
		assertTrue(DisplayManager.has(steve) && DisplayManager.hasToggled(steve));
		run("/board Steve");
		assertFalse(DisplayManager.has(steve) || DisplayManager.hasToggled(steve));
	}
}
