// Stands in for the Bukkit API: a plain replacement, not the server's own code.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OfflinePlayer {

	protected final String name;

	public OfflinePlayer(String name) {
		this.name = name;
	}

	// The same name always gives the same UUID, so a restart sees the same players.
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
	}
}
