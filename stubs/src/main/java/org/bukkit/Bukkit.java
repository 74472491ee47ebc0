// Stands in for the Bukkit API: a plain replacement, not the server's own code.
package org.bukkit;

import org.bukkit.command.CommandSender;

public final class Bukkit {

	static Server server;

	public static Server getServer() {
		return server;
	}

	public static CommandSender getConsoleSender() {
		return server.console;
	}

	public static boolean dispatchCommand(CommandSender sender, String commandLine) {
		return server.dispatchCommand(sender, commandLine);
	}
}
