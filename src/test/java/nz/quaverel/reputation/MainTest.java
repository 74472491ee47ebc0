package nz.quaverel.reputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in from target/classes on the stand-in server in stubs/, feeding it input lines.
 */
public class MainTest {

	/**
	 * JUnit gives each test its own empty folder, so file storage and config.yml start fresh every
	 * test.
	 */
	@TempDir
	File folder;

	// The plug-in, then the players online.
	private String[] args = { "target/classes", "Alice", "Bob" };

	/**
	 * Both player replies and "Server ran:" lines go to System.out, so swapping it in a buffer
	 * captures all the output; each input line becomes one command.
	 */
	private String run(String... lines) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			Server.run(folder, new ByteArrayInputStream(String.join("\n", lines).getBytes()), args);
		} finally {
			// Restored in finally so a failed enable, which the SQL test expects, still leaves
			// System.out working for later tests.
			System.setOut(out);
		}
		return bytes.toString();
	}

	private static void assertPrinted(String out, String... lines) {
		for (String line : lines) {
			// The trailing newline stops "reputation 1" from matching "reputation 10", and a
			// multi-line string checks that lines come out one after another.
			assertTrue(out.contains(line + "\n"), line + " not in:\n" + out);
		}
	}

	private void writeConfig(String text) throws Exception {
		Path data = folder.toPath().resolve("plugins/ReputationManager");
		Files.createDirectories(data);
		Files.writeString(data.resolve("config.yml"), text);
	}

	@Test
	public void addrepGivesOneUpvotePerVoter() throws Exception {
		String out = run("Bob removerep Alice", "Bob addrep Alice", "Bob addrep Alice", "Bob addrep Carol", "Bob addrep", "Bob getrep Alice");
		assertPrinted(out, "Bob: [ReputationManager]Gave +rep to the player Alice",
				"Bob: [ReputationManager] You have already give +rep to that player",
				"Bob: [ReputationManager] Carol is not a valid player",
				"Bob: [ReputationManager] Invalid Arguments, try /addrep <Player>",
				// The downvote was taken back.
				"Bob: [ReputationManager] Player Alice has reputation 1");
	}

	@Test
	public void removerepGivesOneDownvotePerVoter() throws Exception {
		String out = run("Bob addrep Alice", "Bob removerep Alice", "Bob removerep Alice", "Bob removerep Carol", "Bob removerep Alice Bob", "Bob getrep Alice");
		assertPrinted(out, "Bob: [ReputationManager]Gave -rep to the player Alice",
				"Bob: [ReputationManager] You have already give -rep to that player",
				"Bob: [ReputationManager] Carol is not a valid player",
				"Bob: [ReputationManager] Invalid Arguments, try /removerep <Player>",
				"Bob: [ReputationManager] Player Alice has reputation -1");
	}

	@Test
	public void getrepShowsOwnOrNamedReputation() throws Exception {
		String out = run("Alice addrep Bob", "Bob getrep", "Alice getrep Bob", "Bob getrep Carol", "Bob getrep Alice Bob",
				"console addrep Bob", "console removerep Bob", "console getrep", "console getrep Bob");
		assertPrinted(out, "Bob: [ReputationManager] Player Bob has reputation 1",
				"Alice: [ReputationManager] Player Bob has reputation 1",
				"Bob: [ReputationManager] Carol is not a valid player",
				"Bob: [ReputationManager] Invalid Arguments, try /getrep [Player]",
				"console: [ReputationManager] Player Bob has reputation 1");
		// The console's votes and its getrep with no name get no reply and change nothing.
		assertEquals(1, out.split("console: ").length - 1);
	}

	@Test
	public void levelCommandsRunForEachLevelStepped() throws Exception {
		writeConfig("reputation:\n  increase:\n    0: ['say up0 {player} {previous} {current}']\n    1: ['say up1 {player} {previous} {current}']\n"
				+ "  decrease:\n    0: ['say down0 {player} {previous} {current}']\n    -1: ['say down-1 {player} {previous} {current}']\n");
		// Alice goes 0 to -1 (down-1), then -1 to 1 (up0, then up1), then 1 to -1 (down0, then
		// down-1). The op line reaches no plug-in command, so the server sets Bob's op flag and
		// prints it as run.
		String out = run("Bob removerep Alice", "Bob addrep Alice", "Bob removerep Alice", "console op Bob", "Alice addrep Bob", "Alice getrep Bob");
		assertPrinted(out, "Server ran: say down-1 Alice 0 -1",
				"Server ran: say up0 Alice -1 1\nServer ran: say up1 Alice -1 1",
				"Server ran: say down0 Alice 1 -1\nServer ran: say down-1 Alice 1 -1",
				"Alice: [ReputationManager] Player Bob has reputation 1");
		// Bob is an op, so he holds reputationmanager.exempt.
		assertFalse(out.contains("up1 Bob"), out);
	}

	@Test
	public void fileStorageKeepsVotesAcrossRestarts() throws Exception {
		run("Bob addrep Alice", "Alice removerep Bob");
		// A start without Bob keeps his votes in data.yml.
		args = new String[] { "target/classes", "Alice" };
		assertPrinted(run("console getrep Alice"), "console: [ReputationManager] Player Alice has reputation 1");
		args = new String[] { "target/classes", "Alice", "Bob" };
		assertPrinted(run("console getrep Bob"), "console: [ReputationManager] Player Bob has reputation -1");
	}

	@Test
	public void sqlStorageKeepsVotesAcrossRestarts() throws Exception {
		// The shipped config, with only the storage switch flipped, so its SQL settings are used.
		String text = Files.readString(Path.of("target/classes/config.yml")).replace("sql-database: false", "sql-database: true");
		writeConfig(text);
		// New names, so rows of earlier runs don't count.
		String a = "A" + System.nanoTime(), b = "B" + System.nanoTime();
		args = new String[] { "target/classes", a, b };
		// Two separate runs, so the second one can only read the votes back from the database.
		run(b + " addrep " + a, a + " removerep " + b);
		String out = run("console getrep " + a, "console getrep " + b);
		assertPrinted(out, "Player " + a + " has reputation 1", "Player " + b + " has reputation -1");
		// Every connection the plug-in opened is closed; the server drops each one soon after.
		FileConfiguration config = YamlConfiguration.loadConfiguration(new File("target/classes/config.yml"));
		try (Connection con = DriverManager.getConnection(config.getString("sql.url"), config.getString("sql.username"), config.getString("sql.password"))) {
			// Starts at 1 so the loop runs; it polls up to 50 times at 100 ms, about five seconds,
			// until no connection is left.
			long open = 1;
			for (int i = 0; i < 50 && open > 0; i++) {
				Thread.sleep(100);
				// PostgreSQL view: other sessions of the same user, leaving out this checking
				// connection.
				ResultSet rs = con.createStatement().executeQuery("SELECT count(*) FROM pg_stat_activity WHERE usename = current_user AND pid <> pg_backend_pid()");
				rs.next();
				open = rs.getLong(1);
			}
			assertEquals(0, open);
		}
		// A load that fails stops the enable, so no later save overwrites the stored votes.
		writeConfig(text.replace("password: reputation", "password: wrong"));
		// The wrong password fails the load during onEnable, and the exception passes out of
		// Server.run.
		assertThrows(RuntimeException.class, () -> run(b + " addrep " + a));
	}
}
