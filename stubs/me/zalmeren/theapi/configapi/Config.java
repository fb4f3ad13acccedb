// Stand-in for the library the plug-in runs on: a YAML file under plugins/, dotted paths naming nested sections.
package me.zalmeren.theapi.configapi;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class Config {
	private final File file;
	private Map<String, Object> data;

	public Config(String path) {
		file = new File("plugins", path);
		reload();
	}

	public void reload() {
		try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
			data = new Yaml().load(reader);
		} catch (IOException e) {
			data = null;
		}
		if (data == null)
			data = new LinkedHashMap<>();
	}

	public void save() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(data, writer);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot save " + file, e);
		}
	}

	private Object get(String path) {
		Object value = data;
		for (String key : path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		return value;
	}

	@SuppressWarnings("unchecked")
	private void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = data;
		for (int i = 0; i < keys.length - 1; i++)
			section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
		section.put(keys[keys.length - 1], value);
	}

	public void addDefault(String path, Object value) {
		if (!exists(path))
			set(path, value);
	}

	public void setAndSave(String path, Object value) {
		set(path, value);
		save();
	}

	public boolean exists(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (get(path) instanceof List)
			for (Object value : (List<?>) get(path))
				list.add(String.valueOf(value));
		return list;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public Set<String> getKeys() {
		return data.keySet();
	}
}
