// Stand-in for Spell Engine's per-player spell cooldowns, counted in the owner's level game time.
package net.spell_engine.internals;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.spell_engine.api.spell.Spell;

public class SpellCooldownManager {
    private final Player owner;
    /** Spell id to the game time its cooldown ends. */
    private final Map<ResourceLocation, Long> ends = new HashMap<>();

    public SpellCooldownManager(Player owner) { this.owner = owner; }

    private long now() { return owner.level().getGameTime(); }
    private static ResourceLocation id(Holder<Spell> spell) { return spell.unwrapKey().orElseThrow().location(); }

    public void set(Holder<Spell> spell, int ticks) { set(spell, ticks, true); }

    /** Starts (or replaces) the cooldown; 0 or less clears it. The flag asks the real library to sync the
     *  change to the client; this stand-in keeps cooldowns on the server side only. */
    public void set(Holder<Spell> spell, int ticks, boolean sync) {
        if (ticks <= 0) ends.remove(id(spell));
        else ends.put(id(spell), now() + ticks);
    }

    /** Remaining cooldown ticks, 0 when ready. */
    public int getCooldownDuration(Holder<Spell> spell) {
        return (int) Math.max(0, ends.getOrDefault(id(spell), 0L) - now());
    }

    public boolean isCoolingDown(Holder<Spell> spell) { return getCooldownDuration(spell) > 0; }
}
