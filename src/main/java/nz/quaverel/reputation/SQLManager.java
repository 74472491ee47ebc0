/*
 * Keeps the shared vote maps in a Reputation table with a UUID column and upvotes and downvotes
 * array columns, using the sql.url, sql.username and sql.password settings. Each method opens its
 * own JDBC connection. The constructor calls Load, which reads every row into the maps and throws
 * RuntimeException on any SQLException. CreateEntry inserts a row with empty arrays when a target
 * gets its first vote. Save sends an UPDATE for each UUID in either map, so it changes only rows
 * that already exist.
 */
package nz.quaverel.reputation;

import java.sql.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class SQLManager extends StorageManager {

	private String url;
	private String username;
	private String password;
	
	protected SQLManager(Main plugin) {
		this.plugin = plugin;
		this.config = this.plugin.getConfig();
		url = this.config.getString("sql.url");
		username = this.config.getString("sql.username");
		password = this.config.getString("sql.password");
		Load();
	}
	
	/**
	 * Replaces any list already stored for the id; a malformed voter string makes UUID.fromString
	 * throw.
	 */
	public static void AddToMap(UUID id, String[] voteids, HashMap<UUID, ArrayList<UUID>> map) {
		ArrayList<UUID> ids = new ArrayList<UUID>();
		for (String s : voteids) {
			ids.add(UUID.fromString(s));
		}
		map.put(id, ids);
	}
	
	@Override
	public void CreateEntry(UUID id) {
		try (Connection con = DriverManager.getConnection(url, username, password)) {
			// Both arrays start as the empty array literal '{}', so later reads get an empty array
			// rather than null.
			PreparedStatement stmt = con.prepareStatement("INSERT INTO Reputation (UUID, upvotes, downvotes) VALUES (?, '{}', '{}')");
			stmt.setString(1, id.toString());
			stmt.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void Save() {
		System.out.println("ReputationManager - Saving");
		try (Connection con = DriverManager.getConnection(url, username, password)) {
			// Gathers the UUIDs from both maps without duplicates, so a target with only downvotes
			// is still updated, with an empty upvote array.
			ArrayList<UUID> ids = new ArrayList<UUID>();
			for (UUID id : upvotes.keySet()) {
				ids.add(id);
			}
			for (UUID id : downvotes.keySet()) {
				if (!ids.contains(id)) {
					ids.add(id);
				}
			}
			// One prepared statement is reused; all three parameters are set again for every UUID
			// before each update.
			PreparedStatement stmt = con.prepareStatement("UPDATE Reputation SET upvotes = (?), downvotes = (?) WHERE UUID = ?");
			for (UUID id : ids) {
				stmt.setString(3, id.toString());
				// Map lookups give null for a missing side, which ArrayCreator turns into an empty
				// array.
				Array up = ArrayCreator(con, upvotes.get(id));
				Array down = ArrayCreator(con, downvotes.get(id));
				stmt.setArray(1, up);
				stmt.setArray(2, down);
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public Array ArrayCreator(Connection con, ArrayList<UUID> vote) throws SQLException {
		// A player may have votes of only one kind
		if (vote == null) {
			vote = new ArrayList<UUID>();
		}
		Object[] rawvote = new Object[vote.size()];
		int i = 0;
		for (UUID voter : vote) {
			rawvote[i++] = voter.toString();
		}
		// Builds a JDBC array of VARCHAR elements from the voters' UUID strings.
		return con.createArrayOf("VARCHAR", rawvote);
	}
	
	@Override
	public void Load() {
		System.out.println("ReputationManager - Loading");
		upvotes = new HashMap<UUID, ArrayList<UUID>>();
		downvotes = new HashMap<UUID, ArrayList<UUID>>();

		ResultSet rs = null;
		Connection con = null;
		try {
			con = DriverManager.getConnection(url, username, password);
			Statement stmt = con.createStatement();
			 rs = stmt.executeQuery("SELECT UUID, upvotes, downvotes FROM Reputation");
		} catch (SQLException e) {
			// Running on with missing votes would let Save overwrite the stored ones.
			throw new RuntimeException("ReputationManager - Loading failed", e);
		}
		if (rs != null) {
			try {
				while (rs.next()) {
					UUID id = UUID.fromString(rs.getString("UUID"));
					// The cast needs the driver to return the column as a String array; any other
					// element type throws ClassCastException.
					String[] upvoteIds = (String[]) rs.getArray("upvotes").getArray();
					String[] downvoteIds = (String[]) rs.getArray("downvotes").getArray();
					AddToMap(id, upvoteIds, upvotes);
					AddToMap(id, downvoteIds, downvotes);
				}
				con.close();
			} catch (SQLException e) {
				throw new RuntimeException("ReputationManager - Loading failed", e);
			}
		}
	}

}
