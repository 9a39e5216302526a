// Stand-in for Minecraft's client level: the client's copy of one server level's entities; its blocks and border
// are the server level's, as the chunks the client received.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public class ClientLevel extends Level {
    private final Level blocks;

    public ClientLevel(Level blocks) { super(true, blocks.registryAccess()); this.blocks = blocks; }

    @Override public List<AbstractClientPlayer> players() {
        return entities.values().stream().filter(AbstractClientPlayer.class::isInstance).map(AbstractClientPlayer.class::cast).toList();
    }
    @Override public BlockHitResult clip(ClipContext context) { return blocks.clip(context); }
    @Override public boolean noCollision(Entity entity, AABB area) { return blocks.noCollision(entity, area); }
    @Override public WorldBorder getWorldBorder() { return blocks.getWorldBorder(); }
}
