// Stand-in for the Paper API (stubs/): an event; those that implement Cancellable can be cancelled.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    /**
     * Every event carries a cancel flag here; in Paper only Cancellable events do.
     */
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
