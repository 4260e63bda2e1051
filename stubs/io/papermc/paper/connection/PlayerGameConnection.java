// Stand-in for Paper's PlayerGameConnection.
package io.papermc.paper.connection;

import org.bukkit.entity.Player;

public interface PlayerGameConnection {
    Player getPlayer();
}
