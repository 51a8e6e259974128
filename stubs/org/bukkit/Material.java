// Stand-in for Bukkit's Material: the blocks and items the plugin, its default config and the
// host use.
package org.bukkit;

public enum Material {
    AIR, BARRIER, STONE, PAPER, DIAMOND
}
