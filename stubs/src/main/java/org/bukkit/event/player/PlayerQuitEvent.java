// Stand-in for the Bukkit API: a player leaves the server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    /**
     * The quit message is discarded here, unlike Bukkit, which keeps it for getQuitMessage.
     */
    public PlayerQuitEvent(Player who, String quitMessage) {
        super(who);
    }
}
