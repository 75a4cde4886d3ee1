// Stand-in for the Bukkit API: a configuration read from and written to YAML (by SnakeYAML).
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            // Malformed YAML throws out of this call, where Bukkit logs it and returns the empty
            // configuration.
            if (file.exists()) config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        config.loadFromString(new BufferedReader(reader).lines().collect(Collectors.joining("\n")));
        return config;
    }

    @Override
    public void loadFromString(String contents) {
        map.clear();
        // A top level that is not a map leaves the configuration empty, where Bukkit throws
        // InvalidConfigurationException.
        if (new Yaml().load(contents) instanceof Map<?, ?> values) values.forEach((k, v) -> map.put(String.valueOf(k), readValue(v)));
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return new Yaml(options).dump(writeValue(map));
    }

    private static Object writeValue(Object value) {
        if (value instanceof ItemStack item) return writeValue(item.serialize());
        if (value instanceof Map<?, ?> section) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            section.forEach((k, v) -> copy.put(k, writeValue(v)));
            return copy;
        }
        if (value instanceof List<?> list) return new ArrayList<>(list.stream().map(YamlConfiguration::writeValue).toList());
        return value;
    }
}
