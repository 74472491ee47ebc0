/*
 * Keeps the shared vote maps in a data.yml file in the plugin's data folder. The constructor calls
 * Load, which creates the file if it is absent and then reads the "upvotes.<uuid>" and
 * "downvotes.<uuid>" string lists into the inherited maps, but only for UUIDs in the server's
 * offline-player list. Save copies each map entry back under the same keys and writes the whole
 * file.
 */
package nz.quaverel.reputation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileManager extends StorageManager {
    
	/**
	 * Holds every key read from the file; Save only overwrites keys present in the maps, so other
	 * stored keys are written back unchanged.
	 */
	private FileConfiguration fc;
	
	protected ArrayList<UUID> players;
	
	private File data;
	
	protected FileManager(Main plugin) {
		this.plugin = plugin;
		this.config = this.plugin.getConfig();
		Load();
	}
	
	@Override
	public void Load() {
		System.out.println("ReputationManager - Loading");
		data = new File(plugin.getDataFolder(), "data.yml");
		if (!data.exists()) {
			try {
				data.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		fc = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "data.yml"));
		players = new ArrayList<UUID>();
		for (OfflinePlayer player : Bukkit.getServer().getOfflinePlayers()) {
			players.add(player.getUniqueId());
		}
		upvotes = new HashMap<UUID, ArrayList<UUID>>();
		// A stored entry whose UUID is not in the offline-player list is skipped here, so it never
		// reaches the maps.
		for (UUID id : players) {
			if (fc.contains("upvotes." + id.toString())) {
				List<String> list = fc.getStringList("upvotes." + id.toString());
				ArrayList<UUID> ids = new ArrayList<UUID>();
				for (String s : list) {
					// UUID.fromString throws IllegalArgumentException on a malformed entry, which
					// aborts Load and the constructor.
					ids.add(UUID.fromString(s));
				}
				upvotes.put(id, ids);
			}
		}
		downvotes = new HashMap<UUID, ArrayList<UUID>>();
		for (UUID id : players) {
			if (fc.contains("downvotes." + id.toString())) {
				List<String> list = fc.getStringList("downvotes." + id.toString());
				ArrayList<UUID> ids = new ArrayList<UUID>();
				for (String s : list) {
					ids.add(UUID.fromString(s));
				}
				downvotes.put(id, ids);
			}
		}
	}

	@Override
	public void Save() {
		System.out.println("ReputationManager - Saving");
		for (UUID x : upvotes.keySet()) {
			List<String> list = new ArrayList<String>();
			for (UUID id : upvotes.get(x)) {
				list.add(id.toString());
			}
			// Replaces the whole list; a target whose last vote was removed is saved as an empty
			// list rather than deleted.
			fc.set("upvotes." + x.toString(), list);
		}
		for (UUID x : downvotes.keySet()) {
			List<String> list = new ArrayList<String>();
			for (UUID id : downvotes.get(x)) {
				list.add(id.toString());
			}
			fc.set("downvotes." + x.toString(), list);
		}
		try {
			fc.save(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
