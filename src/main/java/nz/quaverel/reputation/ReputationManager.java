/*
 * Applies votes to the maps of a StorageManager chosen by the "sql-database" config flag and turns
 * rank changes into console commands. A player's rank is the size of their upvote list minus the
 * size of their downvote list. addRep and removeRep record the rank before the vote, remove the
 * voter from the opposite list, reject a repeat vote, add the new one, and then, unless the target
 * has the exempt permission, call estCommand with the old rank. estCommand runs the configured
 * command list for each rank value crossed.
 */
package nz.quaverel.reputation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ReputationManager {

	private StorageManager manager;
	
	public ReputationManager(Main plugin) {
		boolean sql = plugin.getConfig().getBoolean("sql-database");
		if (sql) {
			manager = new SQLManager(plugin);
		} else {
			manager = new FileManager(plugin);
		}
	}
	
	public void save() {
		manager.Save();
	}
	
	/**
	 * Matches are collected first because removing from the list while iterating it would throw
	 * ConcurrentModificationException; every copy of the voter is removed.
	 */
	public void conflictingVoteRemover(ArrayList<UUID> ids, UUID playerID) {
		ArrayList<UUID> toRemove = new ArrayList<UUID>();
		for (UUID p : ids) {
			if (p.equals(playerID)) {
				toRemove.add(playerID);
			}
		}
		for (UUID id : toRemove) {
			ids.remove(id);
		}
	}
	
	public boolean addRep(Player target, Player player) {
		UUID targetID = target.getUniqueId();
		UUID playerID = player.getUniqueId();
		// Taken before the opposite vote is removed, so switching a vote counts as a change of
		// two. Example: one upvote from this voter gives rank 1; when the same voter votes down,
		// the rank falls to 0 and then to -1.
		int prev = getRank(targetID);

		if (manager.downvotes.containsKey(targetID)) {
			ArrayList<UUID> ids = manager.downvotes.get(targetID);
			conflictingVoteRemover(ids, playerID);
			manager.downvotes.put(targetID, ids);
		}

		ArrayList<UUID> list = new ArrayList<UUID>();
		if (manager.upvotes.containsKey(targetID)) {
			list = manager.upvotes.get(targetID);
			if (list.contains(playerID)) {
				return false;
			}
		} else {
			// Runs only when the target has no upvote list yet; for SQL storage this inserts a
			// row, and the base method does nothing.
			manager.CreateEntry(targetID);
		}
		list.add(playerID);
		manager.upvotes.put(targetID, list);

		// Exempt targets still receive the vote but trigger no commands.
		if (!target.hasPermission("reputationmanager.exempt")) {
			estCommand(targetID, prev, target);
		}
		return true;
	}

	public boolean removeRep(Player target, Player player) {
		UUID targetID = target.getUniqueId();
		UUID playerID = player.getUniqueId();
		int prev = getRank(targetID);

		if (manager.upvotes.containsKey(targetID)) {
			ArrayList<UUID> ids = manager.upvotes.get(targetID);
			conflictingVoteRemover(ids, playerID);
			manager.upvotes.put(targetID, ids);
		}

		ArrayList<UUID> list = new ArrayList<UUID>();
		if (manager.downvotes.containsKey(targetID)) {
			list = manager.downvotes.get(targetID);
			if (list.contains(playerID)) {
				return false;
			}
		} else {
			manager.CreateEntry(targetID);
		}
		list.add(playerID);
		manager.downvotes.put(targetID, list);

		if (!target.hasPermission("reputationmanager.exempt")) {
			estCommand(targetID, prev, target);
		}
		return true;
	}

	public int getUpvotes(UUID id) {
		int i = 0;
		if (manager.upvotes.containsKey(id)) {
			i = manager.upvotes.get(id).size();
		}
		return i;
	}

	public int getDownvotes(UUID id) {
		int i = 0;
		if (manager.downvotes.containsKey(id)) {
			i = manager.downvotes.get(id).size();
		}
		return i;
	}

	public int getRank(UUID id) {
		return getUpvotes(id) - getDownvotes(id);
	}

	/**
	 * Walks each rank from the one after prev up to or down to cur. Example: prev 2, cur 3 reads
	 * "reputation.increase.3"; prev 1, cur -1 reads "reputation.decrease.0" then
	 * "reputation.decrease.-1".
	 */
	public void estCommand(UUID id, int prev, Player target) {
		int cur = getRank(id);
		if (cur > prev) {
			for (int i = prev + 1; i <= cur; i++) {
				reputationPermissionChangeChecker(target, "reputation.increase." + i, prev, cur);
			}
		}
		if (prev > cur) {
			for (int i = prev - 1; i >= cur; i--) {
				reputationPermissionChangeChecker(target, "reputation.decrease." + i, prev, cur);
			}
		}
	}

	/**
	 * Each string under the config path runs as a console command after {player}, {previous} and
	 * {current} are replaced; a missing path runs nothing.
	 */
	public void reputationPermissionChangeChecker(Player target, String perm, int previous, int current) {
		if (manager.config.contains(perm)) {
			List<String> list = manager.config.getStringList(perm);
			for (String s : list) {
				s = s.replace("{player}", target.getPlayerListName()); 
				s = s.replace("{previous}", "" + previous); 
				s = s.replace("{current}", "" + current);
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s);
			}
		}
	}
}
