/*
 * Plugin entry point that wires the reputation system into Bukkit. onEnable writes the default
 * config, then builds the ReputationManager, which picks file or SQL storage and loads the votes.
 * onDisable saves them through the same manager. onCommand handles /addrep and /removerep for
 * players and /getrep for anyone, and replies with messages that start with the coloured prefix.
 */
package nz.quaverel.reputation;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	private ReputationManager manager;
	
	private String prefix;
	
	@Override
	public void onEnable() {
		System.out.println("ReputationManager - Enabling");
		// Must run before the ReputationManager is built, because its constructor reads
		// "sql-database" and the storage settings from this config.
		saveDefaultConfig();
		manager = new ReputationManager(this);
		prefix = ChatColor.DARK_AQUA + "[" + ChatColor.AQUA + "ReputationManager" + ChatColor.DARK_AQUA + "]";
	}
	
	@Override
	public void onDisable() {
		System.out.println("ReputationManager - Disabling");
		// File storage only writes votes to disk here, so votes cast since enabling are lost if
		// this does not run.
		manager.save();
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("addrep")) {
			// Console senders get no reply, because a vote needs the voter's UUID.
			if (!(sender instanceof Player)) {
				return true;
			}
			if (args.length == 1) {
				Player player = (Player) sender;
				// Looks up players by name among those online, so naming an offline player gives
				// null and the "not a valid player" reply.
				Player target = Bukkit.getServer().getPlayer(args[0]);
				if (target == null) {
					sender.sendMessage(prefix + ChatColor.DARK_RED + " " + args[0] + ChatColor.RED +" is not a valid player");
					return true;
				}
				// addRep returns false only when this voter already upvoted the target; a downvote
				// from the same voter has already been removed by then.
				if (!manager.addRep(target, player)) {
					sender.sendMessage(prefix + ChatColor.RED + " You have already give +rep to that player");
					return true;
				}
				sender.sendMessage(prefix + ChatColor.GREEN + "Gave +rep to the player " + ChatColor.DARK_GREEN + target.getPlayerListName());
			} else {
				sender.sendMessage(prefix + ChatColor.RED + " Invalid Arguments, try " + ChatColor.DARK_RED + "/addrep <Player>");
			}
		} else if (cmd.getName().equalsIgnoreCase("removerep")) {
			if (!(sender instanceof Player)) {
				return true;
			}
			if (args.length == 1) {
				Player player = (Player) sender;
				Player target = Bukkit.getServer().getPlayer(args[0]);
				if (target == null) {
					sender.sendMessage(prefix + ChatColor.DARK_RED + " " + args[0] + ChatColor.RED +" is not a valid player");
					return true;
				}
				// removeRep returns false only when this voter already downvoted the target.
				if (!manager.removeRep(target, player)) {
					sender.sendMessage(prefix + ChatColor.RED + " You have already give -rep to that player");
					return true;
				}
				sender.sendMessage(prefix + ChatColor.GREEN + "Gave -rep to the player " + ChatColor.DARK_GREEN + target.getPlayerListName());
			} else {
				sender.sendMessage(prefix + ChatColor.RED + " Invalid Arguments, try " + ChatColor.DARK_RED + "/removerep <Player>");
			}
		} else if (cmd.getName().equalsIgnoreCase("getrep")) {
			// One argument works from the console too; the no-argument form below reads the
			// sender's own rank and so needs a player.
			if (args.length == 1) {
				Player target = Bukkit.getServer().getPlayer(args[0]);
				if (target == null) {
					sender.sendMessage(prefix + ChatColor.DARK_RED + " " + args[0] + ChatColor.RED +" is not a valid player");
					return true;
				}
				// Rank is upvote count minus downvote count, so it can be negative.
				int rank = manager.getRank(target.getUniqueId());
				sender.sendMessage(prefix + ChatColor.GREEN + " Player " + ChatColor.DARK_GREEN + target.getPlayerListName() + ChatColor.GREEN + " has reputation " + ChatColor.DARK_GREEN + rank);
			} else if (args.length == 0){
				if (!(sender instanceof Player)) {
					return true;
				}
				Player p = (Player) sender;
				int rank = manager.getRank(p.getUniqueId());
				sender.sendMessage(prefix + ChatColor.GREEN + " Player " + ChatColor.DARK_GREEN + p.getPlayerListName() + ChatColor.GREEN + " has reputation " + ChatColor.DARK_GREEN + rank);
			} else {
				sender.sendMessage(prefix + ChatColor.RED + " Invalid Arguments, try " + ChatColor.DARK_RED + "/getrep [Player]");
			}
		}
		// Every path returns true, so Bukkit never prints the command's usage text.
		return true;
	}
	
}
