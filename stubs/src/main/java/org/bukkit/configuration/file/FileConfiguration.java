// Stands in for the Bukkit API: a plain replacement, not the server's own code.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Nested sections read and written by dotted paths, such as "upvotes.<UUID>".
 */
public class FileConfiguration {

	protected Map<String, Object> root = new LinkedHashMap<String, Object>();

	// The section that holds the path's last key, made on the way when create is true.
	@SuppressWarnings("unchecked")
	private Map<String, Object> section(String[] keys, boolean create) {
		Map<String, Object> map = root;
		for (int i = 0; i < keys.length - 1 && map != null; i++) {
			if (create && !(map.get(keys[i]) instanceof Map)) {
				map.put(keys[i], new LinkedHashMap<String, Object>());
			}
			Object next = map.get(keys[i]);
			map = next instanceof Map ? (Map<String, Object>) next : null;
		}
		return map;
	}

	private Object get(String path) {
		String[] keys = path.split("\\.");
		Map<String, Object> map = section(keys, false);
		return map == null ? null : map.get(keys[keys.length - 1]);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object o : (List<?>) value) {
				list.add(String.valueOf(o));
			}
		}
		return list;
	}

	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		section(keys, true).put(keys[keys.length - 1], value);
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.writeString(file.toPath(), new Yaml(options).dump(root));
	}
}
