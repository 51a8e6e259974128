// Stand-in for Towny's TownyPermission: the kinds of action a permission is asked for.
package com.palmergames.bukkit.towny.object;

public class TownyPermission {
    public enum ActionType {
        /**
         * Towny also has ITEM_USE, which this stub lacks.
         */
        BUILD, DESTROY, SWITCH
    }
}
