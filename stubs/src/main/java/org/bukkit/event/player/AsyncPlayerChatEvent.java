// Stand-in for the Bukkit API type org.bukkit.event.player.AsyncPlayerChatEvent (Bukkit 1.11).
package org.bukkit.event.player;

import java.util.IllegalFormatException;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {

    private boolean cancel;
    private String message;
    private String format = "<%1$s> %2$s";
    private final Set<Player> recipients;

    /** The recipients set is used as given (it must be mutable: listeners clear it). */
    public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> players) {
        super(who);
        this.message = message;
        this.recipients = players;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The format, with %1$s for the player's display name and %2$s for the message. */
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) throws IllegalFormatException, NullPointerException {
        // Checks the format as Bukkit does.
        String.format(format, player, message);
        this.format = format;
    }

    public Set<Player> getRecipients() {
        return recipients;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
