// Stands in for the Bukkit API: a plain replacement, not the server's own code.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);
}
