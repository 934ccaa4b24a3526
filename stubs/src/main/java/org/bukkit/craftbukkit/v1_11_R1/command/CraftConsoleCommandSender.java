// Stand-in for CraftBukkit's CraftConsoleCommandSender: the server console; what it receives is printed as "[console] ...".
package org.bukkit.craftbukkit.v1_11_R1.command;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_11_R1.CraftServer;

public class CraftConsoleCommandSender extends ServerCommandSender implements ConsoleCommandSender {

    public CraftConsoleCommandSender(CraftServer server) {
        super(server);
    }

    @Override
    public void sendMessage(String message) {
        print("console", message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
