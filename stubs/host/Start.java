// The start: boots the stand-in server, loads the plugin from plugin.yml, lets one player place,
// open, fill and close a chest, stops the server and prints what was saved. Given the argument
// WorldGuard or Towny, that stand-in plugin is loaded first.
package host;

import com.palmergames.bukkit.towny.Towny;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Start {
    /** A server with a world named "world" whose floor is stone at y 64 from -8 to 7. */
    public static World boot() {
        Server server = new Server();
        Bukkit.setServer(server);
        World world = server.createWorld("world");
        for (int x = -8; x < 8; x++) {
            for (int z = -8; z < 8; z++) {
                world.setType(x, 64, z, Material.STONE);
            }
        }
        return world;
    }

    public static void main(String[] args) throws Exception {
        World world = boot();
        Server server = Bukkit.getServer();
        if (args.length > 0 && args[0].equals("WorldGuard")) {
            server.getPluginManager().addPlugin(new WorldGuardPlugin());
        } else if (args.length > 0 && args[0].equals("Towny")) {
            server.getPluginManager().addPlugin(new Towny());
        }
        JavaPlugin plugin = server.getPluginManager().loadPlugin(new File("target/plugins"));

        Player player = new Player("Steve", new Location(world, 3.5, 65, 3.5));
        ItemStack chest = new ItemStack(Material.valueOf((String) plugin.getConfig().get("options.chest.id")), 1);
        ItemMeta meta = chest.getItemMeta();
        meta.setCustomModelData((Integer) plugin.getConfig().get("options.chest.data"));
        chest.setItemMeta(meta);
        player.getInventory().setItemInMainHand(chest);
        server.join(player);

        player.rightClick(world.getBlockAt(0, 64, 0), BlockFace.UP);
        player.rightClick(world.getBlockAt(0, 65, 0), BlockFace.UP);
        player.putItem(new ItemStack(Material.DIAMOND, 1));
        player.closeInventory();
        server.getPluginManager().disablePlugins();

        List<String> lines = Files.readAllLines(new File(plugin.getDataFolder(), "config.yml").toPath());
        boolean saved = false;
        for (String line : lines) {
            saved = line.startsWith("saved:") || saved && line.startsWith(" ");
            if (saved) {
                System.out.println(line);
            }
        }
    }
}
