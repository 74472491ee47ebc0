// Stands in for the Bukkit API: a plain replacement, not the server's own code.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			Object loaded = new Yaml().load(reader);
			// An empty file loads as an empty configuration.
			if (loaded instanceof Map) {
				config.root = stringKeys((Map<?, ?>) loaded);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return config;
	}

	// Keys such as 2: and -1: are read as strings, so paths find them.
	private static Map<String, Object> stringKeys(Map<?, ?> map) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> e : map.entrySet()) {
			Object value = e.getValue();
			result.put(String.valueOf(e.getKey()), value instanceof Map ? stringKeys((Map<?, ?>) value) : value);
		}
		return result;
	}
}
