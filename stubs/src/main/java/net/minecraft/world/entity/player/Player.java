// Stand-in for Minecraft's player: inventory-backed hands, vanilla melee attack, interaction range, and the
// Spell Engine caster state and melee-hit trigger the real mod attaches to every player.
package net.minecraft.world.entity.player;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.spell_engine.api.spell.container.SpellContainer;
import net.spell_engine.internals.SpellCooldownManager;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.casting.SpellCaster;
import net.spell_engine.internals.casting.SpellCasting;
import net.spell_engine.internals.container.SpellContainerSource;

public abstract class Player extends LivingEntity implements SpellCaster.Player, SpellContainerSource.Owner {
    private final Inventory inventory = new Inventory();
    private final SpellCooldownManager cooldowns = new SpellCooldownManager(this);
    private final Map<String, SpellContainer> containers = new LinkedHashMap<>();
    private SpellCast.Process castProcess;
    private boolean spectator;

    protected Player(Level level) {
        super(level, 0.6F, 1.8F);
        // Players punch for 1, as in vanilla; weapons add the rest.
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1);
    }

    public Inventory getInventory() { return inventory; }
    @Override public float getEyeHeight() { return 1.62F; }
    @Override public boolean isSpectator() { return spectator; }
    public void setSpectator(boolean value) { spectator = value; }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : super.getItemBySlot(slot); }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.items.set(inventory.selected, stack);
        else super.setItemSlot(slot, stack);
    }

    /** Vanilla melee: the attack damage attribute dealt as a player attack; a hit on a living target fires the
     *  Spell Engine passives that a melee hit triggers. */
    public void attack(Entity target) {
        // Deals the plain attribute value: no attack cooldown scaling, critical hit, sweep or
        // knockback, unlike vanilla.
        if (target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE))
                && this instanceof ServerPlayer player && target instanceof LivingEntity living)
            SpellCasting.onMeleeImpact(player, living);
    }

    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }

    @Override public SpellCooldownManager getCooldownManager() { return cooldowns; }
    @Override public SpellCast.Process getSpellCastProcess() { return castProcess; }
    @Override public void setSpellCastProcess(SpellCast.Process process) { castProcess = process; }
    @Override public Map<String, SpellContainer> serverSideSpellContainers() { return containers; }
}
