// Stand-in for Bukkit's FileConfiguration: a YAML file read and written by SnakeYAML, with
// defaults that copyDefaults(true) copies in where a key is missing. An ItemStack[] is written as
// a list of item maps, empty slots as null, and read back as ItemStacks; keys are read as text.
package org.bukkit.configuration;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    private final Map<String, Object> defaults;

    private FileConfiguration(Map<String, Object> values, Map<String, Object> defaults) {
        super(values);
        this.defaults = defaults;
    }

    public static FileConfiguration load(File file, InputStream defaults) {
        Object values = null;
        if (file.exists()) {
            try (Reader in = new FileReader(file)) {
                values = new Yaml().load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new FileConfiguration(asMap(values), asMap(new Yaml().load(defaults)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object yaml) {
        return yaml == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) fromYaml(yaml);
    }

    public FileConfiguration options() {
        return this;
    }

    /**
     * Defaults are copied at once and only when this is called, and get never falls back to them,
     * unlike Bukkit, where get gives the default of a missing path even without copying.
     */
    public FileConfiguration copyDefaults(boolean copy) {
        if (copy) {
            copyMissing(defaults, values);
        }
        return this;
    }

    public void save(File file) {
        file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // A failed write throws UncheckedIOException, where Bukkit's save declares IOException.
        try (FileWriter out = new FileWriter(file)) {
            new Yaml(options).dump(toYaml(values), out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void copyMissing(Map<String, Object> from, Map<String, Object> into) {
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            Object present = into.get(entry.getKey());
            if (present == null) {
                into.put(entry.getKey(), entry.getValue());
            } else if (present instanceof Map && entry.getValue() instanceof Map) {
                copyMissing((Map<String, Object>) entry.getValue(), (Map<String, Object>) present);
            }
        }
    }

    private static Object fromYaml(Object value) {
        // Any map holding the == key becomes an ItemStack whatever class it names, unlike Bukkit,
        // which builds the class that key names.
        if (value instanceof Map && ((Map<?, ?>) value).containsKey("==")) {
            return ItemStack.deserialize((Map<?, ?>) value);
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), fromYaml(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (List<?>) value) {
                list.add(fromYaml(item));
            }
            return list;
        }
        return value;
    }

    private static Object toYaml(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toYaml(entry.getValue()));
            }
            return map;
        }
        if (value instanceof ItemStack[]) {
            value = Arrays.asList((ItemStack[]) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (List<?>) value) {
                list.add(toYaml(item));
            }
            return list;
        }
        if (value instanceof ItemStack) {
            return ((ItemStack) value).serialize();
        }
        return value;
    }
}
