// Stand-in for the fanciful library's FancyMessage: a message sent as its plain text.
package mkremins.fanciful;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class FancyMessage {

    private final StringBuilder text = new StringBuilder();

    public void send(CommandSender sender, Server server) {
        sender.sendMessage(text.toString());
    }
}
