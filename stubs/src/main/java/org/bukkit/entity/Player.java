// Stands in for the Bukkit API: a plain replacement, not the server's own code.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {

	// Ops hold every permission, others none.
	public boolean op;

	public Player(String name) {
		super(name);
	}

	public String getPlayerListName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		return op;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println(name + ": " + message.replaceAll("\u00a7.", ""));
	}
}
