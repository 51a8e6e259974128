// Stand-in for WorldGuard's Flags: BUILD is the only flag here.
package com.sk89q.worldguard.protection.flags;

public final class Flags {
    public static final StateFlag BUILD = new StateFlag();
}
