// Stand-in for Bukkit's scheduler: delayed tasks run when the host advances the ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<Task>();
    private long tick;

    private record Task(long due, Runnable runnable) {
    }

    /**
     * Pending-task count as id can repeat; Bukkit's task ids never do.
     */
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(tick + delay, task));
        return tasks.size();
    }

    /** Host side: advances the clock and runs every task that has fallen due. */
    public void advance(long ticks) {
        tick += ticks;
        for (Task task : new ArrayList<Task>(tasks)) {
            if (task.due() <= tick) {
                tasks.remove(task);
                task.runnable().run();
            }
        }
    }
}
