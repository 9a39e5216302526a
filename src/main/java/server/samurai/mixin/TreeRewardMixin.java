/*
 * Extends disposal of the skill tree mod's SpellContainerReward. Before its own dispose runs, a
 * reward whose containers name any samurai_rpg:tree_ spell is removed by its rawId from the
 * server-side spell containers of every online player.
 */
package server.samurai.mixin;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.spell_engine.api.spell.container.SpellContainer;
import net.spell_engine.internals.container.SpellContainerSource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.skill_tree_rpgs.node.SpellContainerReward", remap = false)
public abstract class TreeRewardMixin {
    /**
     * rawId is the key passed to each player's serverSideSpellContainers().remove below.
     */
    @Shadow @Final private String rawId;
    @Shadow private List<SpellContainer> containers;

    // When a reward holding samurai tree spells is disposed, drop its container from every online player.
    @Inject(method = "dispose", at = @At("HEAD"))
    private void samurai$dispose(RewardDisposeContext context, CallbackInfo info) {
        // One matching spell id in any container is enough. Rewards holding only other spells are
        // left entirely to the original dispose.
        boolean ours = containers.stream().anyMatch(container -> container.spell_ids().stream().anyMatch(id -> id.startsWith("samurai_rpg:tree_")));
        if (!ours) return;
        // Only players currently on the server's player list are edited here.
        for (ServerPlayer player : context.getServer().getPlayerList().getPlayers()) {
            ((SpellContainerSource.Owner) player).serverSideSpellContainers().remove(rawId);
            // Every online player is flagged with setDirtyServerSide, even one that had no entry
            // under rawId.
            SpellContainerSource.setDirtyServerSide(player);
        }
    }
}
