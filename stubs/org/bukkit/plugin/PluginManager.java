// Stand-in for Bukkit's PluginManager: loads the plugin named by plugin.yml, keeps plugins by
// name and passes each event to the @EventHandler methods whose parameter is the event's own
// class: as on the server, each event class fired here keeps its own handler list, so a handler
// for a parent class gets none of them.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
    private final List<Handler> handlers = new ArrayList<Handler>();
    public final List<Listener> listeners = new ArrayList<Listener>();

    private record Handler(Listener listener, Method method) {
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Host side: a plugin that is loaded before the one under test. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /** Host side: creates the main class that plugin.yml names, gives it its folder and enables it. */
    public JavaPlugin loadPlugin(File pluginsFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name));
        addPlugin(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Host side: the server stops. */
    public void disablePlugins() {
        for (Plugin plugin : plugins.values()) {
            if (plugin instanceof JavaPlugin) {
                ((JavaPlugin) plugin).onDisable();
            }
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
        // Only methods the listener's own class declares; Bukkit also registers inherited public
        // handlers.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method));
            }
        }
    }

    public void callEvent(Object event) {
        for (Handler handler : new ArrayList<Handler>(handlers)) {
            if (handler.method().getParameterTypes()[0] == event.getClass()) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException e) {
                    // A throwing handler stops the event here; Bukkit logs the error and goes on
                    // to the next handler.
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
