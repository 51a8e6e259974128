// Stand-in for the Minecraft server: worlds, online players, plugins, scheduler and console.
// No game command is rebuilt: dispatchCommand prints and keeps "sender: line".
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Map<String, World> worlds = new LinkedHashMap<String, World>();
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    public final List<String> dispatched = new ArrayList<String>();

    public World createWorld(String name) {
        World world = new World(name);
        worlds.put(name, world);
        return world;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    /** Host side: the player comes online in its world and PlayerJoinEvent fires. */
    public void join(Player player) {
        players.put(player.getName(), player);
        player.getWorld().addEntity(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    /**
     * The name must match exactly, case included, in this stub, while Bukkit's getPlayer also
     * matches regardless of case and by the start of a name.
     */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public void dispatchCommand(CommandSender sender, String line) {
        System.out.println("[command] " + sender.getName() + ": " + line);
        dispatched.add(sender.getName() + ": " + line);
    }
}
