// Stand-in for the Bukkit API type org.bukkit.event.server.TabCompleteEvent (Bukkit 1.11).
package org.bukkit.event.server;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;

/**
 * Unlike Bukkit's class, this stub declares neither getHandlers nor the static getHandlerList.
 */
public class TabCompleteEvent extends ServerEvent implements Cancellable {

    private final CommandSender sender;
    private final String buffer;
    private List<String> completions;
    private boolean cancelled;

    public TabCompleteEvent(CommandSender sender, String buffer, List<String> completions) {
        if (sender == null || buffer == null || completions == null) {
            throw new IllegalArgumentException("sender, buffer and completions must not be null");
        }
        this.sender = sender;
        this.buffer = buffer;
        this.completions = completions;
    }

    public CommandSender getSender() {
        return sender;
    }

    public String getBuffer() {
        return buffer;
    }

    public List<String> getCompletions() {
        return completions;
    }

    public void setCompletions(List<String> completions) {
        if (completions == null) {
            throw new IllegalArgumentException("completions must not be null");
        }
        this.completions = completions;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
