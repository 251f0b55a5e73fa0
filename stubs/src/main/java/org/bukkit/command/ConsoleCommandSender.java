// Stand-in for the Paper API (org.bukkit.command.ConsoleCommandSender): only the members BraroNex calls.
package org.bukkit.command;

/** The server console. */
public interface ConsoleCommandSender extends CommandSender {
}
