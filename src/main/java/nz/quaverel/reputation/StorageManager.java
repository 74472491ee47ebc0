/*
 * Base class that holds the two vote maps (target UUID to its voters' UUIDs), the plugin and its
 * config; subclasses override its three empty methods.
 */
package nz.quaverel.reputation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;

public class StorageManager {
	
	protected HashMap<UUID, ArrayList<UUID>> upvotes;
	protected HashMap<UUID, ArrayList<UUID>> downvotes;
	
	protected Main plugin;
	
	protected FileConfiguration config;
	
	public void Save() {
		
	}
	public void Load() {
		
	}
	public void CreateEntry(UUID id) {
		
	}

}
