// Stand-in for CraftBukkit's CraftScheduler: runs plugin tasks by ticks, only when the host ticks; async tasks too, on the ticking thread.
package org.bukkit.craftbukkit.v1_11_R1.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Unlike CraftBukkit, which runs asynchronous tasks on a thread pool, this stub runs them inside
 * tick() on the thread that calls it. An asynchronous task therefore delays the tasks after it in
 * the same tick, and runningAsync marks that span. Nothing runs unless the host calls tick().
 */
public class CraftScheduler implements BukkitScheduler {

    private final Logger logger;
    private final List<CraftTask> tasks = new ArrayList<>();
    private long currentTick;
    private int ids;
    private volatile boolean runningAsync;

    public CraftScheduler(Logger logger) {
        this.logger = logger;
    }

    private final class CraftTask implements BukkitTask {
        final int id = ++ids;
        final Plugin owner;
        final Runnable task;
        final long period;
        final boolean async;
        long nextRun;
        volatile boolean cancelled;

        CraftTask(Plugin owner, Runnable task, long delay, long period, boolean async) {
            this.owner = owner;
            this.task = task;
            this.period = period;
            this.async = async;
            this.nextRun = currentTick + Math.max(delay, 1);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /** A delay of 0 runs the task at the next tick; a period of -1 runs it once (0 means every tick). */
    private synchronized BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period, boolean async) {
        if (plugin == null || task == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        CraftTask t = new CraftTask(plugin, task, delay, period == 0 ? 1 : period, async);
        tasks.add(t);
        return t;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, false);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, false);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, true);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, true);
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (CraftTask t : tasks) {
            if (t.owner == plugin) {
                t.cancel();
            }
        }
    }

    /** Host-internal: cancels every task. */
    public synchronized void cancelAllTasks() {
        for (CraftTask t : tasks) {
            t.cancel();
        }
        tasks.clear();
    }

    /** Host-internal: true while an asynchronous task runs (on the ticking thread, which is then not the main thread). */
    public boolean isRunningAsync() {
        return runningAsync;
    }

    /** Host-internal: advances one tick and runs, in order of due tick then id, the tasks due by it. */
    public void tick() {
        List<CraftTask> due = new ArrayList<>();
        long now;
        synchronized (this) {
            now = ++currentTick;
            for (CraftTask t : tasks) {
                if (t.nextRun <= now) {
                    due.add(t);
                }
            }
        }
        due.sort((a, b) -> a.nextRun != b.nextRun ? Long.compare(a.nextRun, b.nextRun) : Integer.compare(a.id, b.id));
        for (CraftTask t : due) {
            if (!t.cancelled) {
                try {
                    runningAsync = t.async;
                    t.task.run();
                } catch (Throwable ex) {
                    logger.log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getName() + " generated an exception", ex);
                } finally {
                    runningAsync = false;
                }
            }
            synchronized (this) {
                if (t.period > 0 && !t.cancelled) {
                    t.nextRun = now + t.period;
                } else {
                    tasks.remove(t);
                }
            }
        }
    }
}
