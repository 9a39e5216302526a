package server.samurai;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.spell_engine.api.effect.Synchronized;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.casting.SpellCaster;

/** Ignite lowers armor and raises damage taken; Berserk scales attack damage, attack speed and movement per stack. */
public final class WeaponPassives {

  /**
   * Ignite is the harmful variant; it only cuts armor and, through the damage listener, raises
   * damage taken.
   */
  public static final DeferredHolder<MobEffect, MobEffect> IGNITE =
      Samurai.EFFECTS.register("ignite", () -> new Effect(false));

  /**
   * Berserk is the beneficial variant; its amplifier sets the stack count, so amplifier 0 is one
   * stack.
   */
  public static final DeferredHolder<MobEffect, MobEffect> BERSERK =
      Samurai.EFFECTS.register("berserk", () -> new Effect(true));

  /** Persistent-data flag remembering whether berserk was active at the last cooldown sync. */
  static final String ACTIVE = "server_samurai_berserk_active";

  /**
   * Calling this loads the class, which runs the two register calls above before the registry is
   * frozen.
   */
  public static void init() {}

  /** Puts a modifier that multiplies the attribute's base value. */
  static void put(AttributeMap map, Holder<Attribute> attribute, String id, double amount) {
    // With ADD_MULTIPLIED_BASE the amount is a fraction of base; 0.1 on a base of 4 adds 0.4.
    Samurai.Bushido.put(map, attribute, id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
  }

  /** Sets the effect's modifiers; berserk scales with {@code amplifier + 1} stacks, ignite cuts total armor. */
  static void apply(LivingEntity entity, boolean rage, int amplifier) {
    WeaponData.Values values = WeaponData.values;
    AttributeMap map = entity.getAttributes();
    if (rage) {
      // Amplifier 2 gives 3 stacks, so a rageDamage of 0.1 becomes a 0.3 modifier.
      int stacks = amplifier + 1;
      put(map, Attributes.ATTACK_DAMAGE, "berserk_damage", values.rageDamage() * stacks);
      put(map, Attributes.ATTACK_SPEED, "berserk_speed", values.rageSpeed() * stacks);
      put(map, Attributes.MOVEMENT_SPEED, "berserk_movement", values.rageMovement() * stacks);
    } else {
      // ADD_MULTIPLIED_TOTAL runs after the other operations, so a reduction of 0.3 leaves 70% of
      // the final armor value.
      Samurai.Bushido.put(map, Attributes.ARMOR, "ignite_armor", -values.armorReduction(),
          AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }
  }

  /** Ignite and Berserk; the modifiers are refreshed every tick on the server and removed by id. */
  public static final class Effect extends MobEffect {
    final boolean rage;

    Effect(boolean rage) {
      // The category follows the flag, and the second argument is the effect's particle colour.
      super(rage ? MobEffectCategory.BENEFICIAL : MobEffectCategory.HARMFUL, rage ? 0x8F1535 : 0xD9773A);
      this.rage = rage;
      if (!rage) {
        // Only ignite is marked synchronized, so clients learn which entities carry it; berserk is
        // not marked.
        Synchronized.configure(this, true);
      }
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
      // Ticking every tick keeps the modifiers matched to the current amplifier when the effect is
      // re-applied at another level.
      return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
      // Attributes are changed only on the server; the client gets them through normal attribute
      // sync.
      if (!entity.level().isClientSide()) {
        apply(entity, rage, amplifier);
      }
      // Returning true keeps the effect until its duration runs out.
      return true;
    }

    /**
     * This is left empty so the vanilla path adds no modifiers of its own; the modifiers come only
     * from apply, keyed by fixed ids.
     */
    @Override
    public void addAttributeModifiers(AttributeMap map, int amplifier) {
      // applied in applyEffectTick and when the effect is added
    }

    @Override
    public void removeAttributeModifiers(AttributeMap map) {
      // Every listed attribute is checked, even ones the variant never touches; removing an absent
      // id changes nothing.
      for (Holder<Attribute> attribute : List.of(
          Attributes.ARMOR,
          Attributes.ATTACK_DAMAGE,
          Attributes.ATTACK_SPEED,
          Attributes.MOVEMENT_SPEED)) {
        AttributeInstance instance = map.getInstance(attribute);
        if (instance != null) {
          // Ids must match the strings used in apply, or the modifiers stay after the effect ends.
          for (String id : rage
              ? new String[] {"berserk_damage", "berserk_speed", "berserk_movement"}
              : new String[] {"ignite_armor"}) {
            instance.removeModifier(Samurai.id(id));
          }
        }
      }
    }
  }

  /** The berserk spell's cooldown in ticks, never negative. */
  public static int recoveryTicks(ServerPlayer player) {
    // orElseThrow fails fast when the berserk spell is missing from the level's spell registry.
    var spell = SpellRegistry.from(player.level())
        .getHolder(Samurai.id("berserk"))
        .orElseThrow()
        .value();
    // The cooldown is in seconds, so times 20 gives ticks: 2.5 s becomes 50. A negative result is
    // clamped to 0.
    return Math.max(0, Math.round(spell.cost.cooldown.duration * 20));
  }

  /**
   * When berserk starts or ends, sets the berserk spell's cooldown to its recovery plus the effect's remaining
   * duration, and records the new state.
   */
  public static void updateCooldown(ServerPlayer player) {
    boolean rage = player.hasEffect(BERSERK);
    // The work runs only on a change of state; the stored flag stops the cooldown from being reset
    // every tick.
    if (rage == player.getPersistentData().getBoolean(ACTIVE)) {
      return;
    }
    var berserk = SpellRegistry.from(player.level())
        .getHolder(Samurai.id("berserk"))
        .orElseThrow();
    int recovery = recoveryTicks(player);
    // While berserk runs, its remaining duration is added, so the spell only becomes ready one
    // recovery after the effect ends.
    int exhaustion = rage ? player.getEffect(BERSERK).getDuration() : 0;
    ((SpellCaster.Player) player).getCooldownManager().set(berserk, recovery + exhaustion, true);
    // The flag is stored after the cooldown is set, so the next tick sees no change and returns
    // early.
    player.getPersistentData().putBoolean(ACTIVE, rage);
  }

  public static void register() {
    // Modifiers are applied at once when an effect is added, rather than waiting for the first
    // effect tick.
    NeoForge.EVENT_BUS.addListener((MobEffectEvent.Added added) -> {
      if (added.getEntity().level().isClientSide()) {
        return;
      }
      if (added.getEffectInstance().is(IGNITE)) {
        apply(added.getEntity(), false, added.getEffectInstance().getAmplifier());
      }
      if (added.getEffectInstance().is(BERSERK)) {
        apply(added.getEntity(), true, added.getEffectInstance().getAmplifier());
      }
    });

    // ignite raises the final damage taken
    NeoForge.EVENT_BUS.addListener((LivingDamageEvent.Pre pre) -> {
      // Only positive damage is scaled; a vulnerability of 0.25 turns 8 damage into 10.
      if (pre.getEntity().hasEffect(IGNITE) && pre.getNewDamage() > 0) {
        pre.setNewDamage((float) (pre.getNewDamage() * (1 + WeaponData.values.vulnerability())));
      }
    });

    // syncs every player's berserk cooldown after each server tick
    NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post tick) -> {
      // This runs for every online player after each server tick, which catches both the start and
      // the end of berserk.
      for (ServerPlayer player : tick.getServer().getPlayerList().getPlayers()) {
        updateCooldown(player);
      }
    });
  }
}
