// Stand-in for Paper's PlayerCustomClickEvent.
package io.papermc.paper.event.player;

import net.kyori.adventure.key.Key;

public record PlayerCustomClickEvent(Key getIdentifier, Object getCommonConnection) {
}
