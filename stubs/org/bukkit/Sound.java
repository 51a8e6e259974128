// Stand-in for Bukkit's Sound: the sounds the default config names.
package org.bukkit;

public enum Sound {
    BLOCK_CHEST_OPEN, BLOCK_CHEST_CLOSE
}
