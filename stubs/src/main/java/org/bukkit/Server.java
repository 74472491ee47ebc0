// Stands in for the Bukkit API's server and for a server that loads one plug-in: a plain console
// replacement, not a game server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	// Online players by lower-case name; they are also the players the server knows.
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();

	final CommandSender console = message -> System.out.println("console: " + message.replaceAll("\u00a7.", ""));

	private JavaPlugin plugin;

	private Set<String> commands;

	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public OfflinePlayer[] getOfflinePlayers() {
		return players.values().toArray(new OfflinePlayer[0]);
	}

	boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		String name = words[0].toLowerCase();
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (commands.contains(name)) {
			return plugin.onCommand(sender, new Command(name), words[0], args);
		}
		if (sender == console && name.equals("op") && args.length == 1 && getPlayer(args[0]) != null) {
			getPlayer(args[0]).op = true;
		}
		System.out.println("Server ran: " + commandLine);
		return true;
	}

	/**
	 * Arguments: the plug-in's jar (or classes folder), then the names of the online players.
	 * Input lines: "<player> <command> [args]" or "console <command> [args]".
	 */
	public static void main(String[] args) throws Exception {
		run(new File("."), System.in, args);
	}

	@SuppressWarnings("unchecked")
	public static void run(File folder, InputStream in, String[] args) throws Exception {
		Server server = new Server();
		for (String name : Arrays.copyOfRange(args, 1, args.length)) {
			server.players.put(name.toLowerCase(), new Player(name));
		}
		Bukkit.server = server;
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader());
		// Classes that the plug-in ships, such as a JDBC driver, are found through this loader.
		Thread.currentThread().setContextClassLoader(loader);
		Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
		server.commands = ((Map<String, Object>) description.get("commands")).keySet();
		server.plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		server.plugin.init(new File(folder, "plugins/" + description.get("name")));
		server.plugin.onEnable();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			String[] words = line.trim().split(" +", 2);
			CommandSender sender = words[0].equals("console") ? server.console : server.getPlayer(words[0]);
			if (words.length < 2 || sender == null) {
				System.out.println("Server: expected <online player or console> <command> [args]");
				continue;
			}
			server.dispatchCommand(sender, words[1]);
		}
		server.plugin.onDisable();
	}
}
