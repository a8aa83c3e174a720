// Stand-in for the Paper API (stubs/): tasks run by server ticks on the calling thread, and a pool for asynchronous ones.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private record Task(long due, Runnable task) {}

    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger asyncRunning = new AtomicInteger();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Server async");
        t.setDaemon(true);
        return t;
    });
    private final Logger log;
    private long tick;

    public BukkitScheduler(Logger log) { this.log = log; }

    public void runTask(Plugin plugin, Runnable task) { runTaskLater(plugin, task, 1); }

    public synchronized void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(tick + Math.max(1, delay), task));
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        asyncRunning.incrementAndGet();
        async.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                log.log(Level.SEVERE, "Asynchronous task failed", e);
            } finally {
                asyncRunning.decrementAndGet();
            }
        });
    }

    /** One server tick: waits for asynchronous work started before it, then runs every task that is due. */
    public void tick() {
        // Bukkit never waits on asynchronous tasks; here each tick waits up to 10 seconds for them
        // to finish.
        long end = System.currentTimeMillis() + 10_000;
        while (asyncRunning.get() > 0 && System.currentTimeMillis() < end) Thread.onSpinWait();
        List<Runnable> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
                Task t = it.next();
                if (t.due() <= tick) {
                    due.add(t.task());
                    it.remove();
                }
            }
        }
        for (Runnable r : due) {
            try {
                r.run();
            } catch (RuntimeException e) {
                log.log(Level.SEVERE, "Task failed", e);
            }
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Runs ticks until no task is left and no asynchronous work runs (10,000 ticks at most). */
    public void settle() {
        for (int i = 0; i < 10_000; i++) {
            synchronized (this) {
                if (tasks.isEmpty() && asyncRunning.get() == 0) return;
            }
            tick();
        }
    }
}
