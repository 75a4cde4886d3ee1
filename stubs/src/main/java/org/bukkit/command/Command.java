// Stand-in for the Bukkit API: a named command.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    /**
     * Name is dropped; Bukkit's Command keeps it for getName.
     */
    protected Command(String name) {
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
