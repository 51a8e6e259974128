// Stand-in for the server console: its messages are printed.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {
    public String getName() {
        return "CONSOLE";
    }

    public void sendMessage(String message) {
        System.out.println(message);
    }
}
