// Stand-in for the Bukkit API: a block in a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

public interface Block {
    World getWorld();

    Location getLocation();
}
