/*
 * Coordinates samurai skill casts and melee damage boosts on the server through two per-thread
 * stacks: spell calls pushed by withSpell and attacks pushed by runBasic or attack. A basic swing
 * stores its Noto boost in PENDING for 40 ticks, captureBasic consumes it, and the incoming-damage
 * listener multiplies matching player attacks by it. Skill casts go cast → withSpell → deliver,
 * then to the parry, buff, dash, thrust or arc branches; damage skills wrap their hits in a skill
 * Attack so hit can route damage through the running spell's impacts. register must run once so
 * the damage, death, logout and tick listeners are installed.
 */
package server.samurai;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.function.DoubleConsumer;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.SpellModifiers;
import net.spell_engine.internals.container.SpellContainerSource;
import net.spell_engine.internals.impact.SpellImpacts;
import net.spell_engine.internals.target.EntityRelations;
import net.spell_engine.internals.target.SpellTarget;
import net.spell_power.api.SpellPower;

/** Combat orchestration: Tree/Noto state, cancellable swing casts, and Spell Engine impacts. */
public final class Combat {
  /** A running attack: the attacking player, its damage boost and the spell call it belongs to, if any. */
  public static final class Attack {
    public final ServerPlayer player;
    public final double boost;
    /**
     * Set by damaged so the Shinto heal fires at most once per attack context, however many
     * targets it hits.
     */
    public boolean healed;
    /**
     * True for skill attacks; incoming skips rescaling these because attack already folded the
     * boost into the damage it hands out.
     */
    public final boolean skill;
    public final SpellCall call;
    Attack(ServerPlayer player, double boost, boolean skill) {
      this.player = player;
      this.boost = boost;
      this.skill = skill;
      // Captures the innermost spell call when the attack is built, or null outside withSpell; hit
      // reads it later instead of peeking the stack again.
      this.call = CALLS.get().peek();
    }
  }

  /** Original spell holder and actual API impact context for the cast that is currently running. */
  public record SpellCall(Holder<Spell> spell, SpellExecution.ImpactContext impact) {}

  /**
   * Stack per thread so nested withSpell calls each see their own spell, with the innermost on
   * top.
   */
  private static final ThreadLocal<Deque<SpellCall>> CALLS = ThreadLocal.withInitial(ArrayDeque::new);

  /**
   * Pops in finally so an exception inside action cannot leave a stale spell on the stack; the
   * ThreadLocal is cleared once the outermost call ends.
   */
  public static void withSpell(ServerPlayer player, Holder<Spell> spell, SpellExecution.ImpactContext impact, Runnable action) {
    var calls = CALLS.get();
    calls.push(new SpellCall(spell, impact));
    try {
      action.run();
    } finally {
      calls.pop();
      if (calls.isEmpty()) CALLS.remove();
    }
  }

  /** Adds the running spell's Spell Engine range modifiers to a base distance. */
  public static double modifiedRange(ServerPlayer player, double distance) {
    // Outside a spell call the base distance is returned unchanged.
    var call = CALLS.get().peek();
    if (call == null) return distance;
    // Sums every modifier's range_add and never drops below 0.1: a base of 3 with modifiers
    // totalling -5 gives 0.1, not -2.
    return Math.max(0.1, distance + SpellModifiers.of(player, call.spell()).stream()
        .mapToDouble(modifier -> modifier.range_add).sum());
  }

  /** Applies a real Spell Engine impact list with the source player as attacker/source character. */
  public static void apply(ServerPlayer player, LivingEntity target, Holder<Spell> spell, SpellExecution.ImpactContext context) {
    // Keeps a power the caller already supplied; otherwise computes it from the player for the
    // spell's school.
    var effective = context.power() == null
        ? context.power(SpellPower.getSpellPower(spell.value().school, player)) : context;
    // Caster reference point at half body height.
    var casterCenter = player.position().add(0, player.getBbHeight() / 2F, 0);
    // Targets the victim's mid-height point moved 1% toward the caster, so a target whose centre
    // is 10 blocks away gets an impact point 0.1 blocks closer; self-casts use the caster centre,
    // which the lerp leaves unchanged.
    var impactCenter = (target == player ? casterCenter :
        target.position().add(0, target.getBbHeight() / 2F, 0)).lerp(casterCenter, 0.01);
    SpellImpacts.performImpacts(player.level(), player, target, target, spell, spell.value().impacts,
        effective.position(impactCenter));
  }

  /** Damage boost captured at swing start and the game time it stays valid until. */
  record Pending(double boost, long expires) {}
  /**
   * Swing-start boosts keyed by player UUID, read and removed by captureBasic.
   */
  private static final Map<UUID, Pending> PENDING = new HashMap<>();
  /**
   * Noto boost saved when a parry starts, handed back by takeNoto during the parry counter.
   */
  private static final Map<UUID, Double> PARRY_NOTO = new HashMap<>();
  /**
   * Stack of running attacks per thread; the top one is what the damage listeners read.
   */
  private static final ThreadLocal<Deque<Attack>> CONTEXT = ThreadLocal.withInitial(ArrayDeque::new);

  public static void register() {
    ParryPresentation.register();
    ParryCounter.register();
    SkillPresentation.register();
    // HIGHEST priority lets a parry cancel the hit before listeners at lower priority react to it.
    NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, Combat::incoming);
    NeoForge.EVENT_BUS.addListener(Combat::damaged);
    // Death, logout and dimension change all drop a pending swing boost so it cannot carry over.
    NeoForge.EVENT_BUS.addListener((LivingDeathEvent event) -> { PENDING.remove(event.getEntity().getUUID()); });
    NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> { PENDING.remove(event.getEntity().getUUID()); event.getEntity().removeEffect(Samurai.PARRY); });
    NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent event) -> { PENDING.remove(event.getEntity().getUUID()); });
    // Every server tick, parry is removed from anyone not holding a katana and pending boosts from
    // anyone not holding a melee weapon.
    NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
      for (var player : event.getServer().getPlayerList().getPlayers()) {
        if (!(player.getMainHandItem().getItem() instanceof Samurai.Katana)) player.removeEffect(Samurai.PARRY);
        if (!CombatCompat.melee(player.getMainHandItem())) PENDING.remove(player.getUUID());
      }
      // Drops boosts of players no longer on the server.
      PENDING.entrySet().removeIf(entry -> event.getServer().getPlayerList().getPlayer(entry.getKey()) == null);
      // A saved parry boost only lives while its owner is online, alive and still under the parry
      // effect.
      PARRY_NOTO.keySet().removeIf(id -> {
        var player = event.getServer().getPlayerList().getPlayer(id);
        return player == null || !player.isAlive() || !player.hasEffect(Samurai.PARRY);
      });
    });
  }

  /** Takes the stored parry boost during a parry counter, otherwise consumes Noto for its boost. */
  public static double takeNoto(ServerPlayer player) {
    // Inside a parry_counter call the saved parry boost is returned and removed first; if none was
    // saved, normal Noto rules apply.
    var call = CALLS.get().peek();
    if (call != null && call.spell().is(Samurai.id("parry_counter"))) {
      var parry = PARRY_NOTO.remove(player.getUUID());
      if (parry != null) return parry;
    }
    // 1 is the neutral multiplier when no Noto is active; otherwise the effect is spent and
    // TreeCombat.noto supplies the boost.
    if (!player.hasEffect(Samurai.NOTO)) return 1;
    player.removeEffect(Samurai.NOTO);
    return TreeCombat.noto(player);
  }

  /** Records the boost for a starting melee swing, valid for 40 ticks. */
  public static void beginSwing(ServerPlayer player) {
    // Only melee weapons with attacking allowed record a boost; skill and parry presentations are
    // interrupted and any parry is dropped.
    if (CombatCompat.melee(player.getMainHandItem()) && !CombatCompat.attackDisabled(player)) {
      SkillPresentation.interrupt(player);
      ParryPresentation.interrupt(player);
      // Expiry is inclusive in captureBasic: a swing at game time 1000 keeps its boost through
      // tick 1040.
      PENDING.put(player.getUUID(), new Pending(takeNoto(player), player.serverLevel().getGameTime() + 40));
      player.removeEffect(Samurai.PARRY);
    }
  }

  /** Builds the context for a basic melee attack, or returns null when the player can't attack. */
  public static Attack captureBasic(ServerPlayer player) {
    if (!CombatCompat.melee(player.getMainHandItem()) || !player.isAlive() || player.isSpectator()
        || CombatCompat.attackDisabled(player)) return null;
    // The pending entry is removed whether or not it has expired; an expired or missing entry
    // falls back to taking Noto now.
    var recorded = PENDING.remove(player.getUUID());
    var boost = recorded != null && recorded.expires() >= player.serverLevel().getGameTime() ? recorded.boost() : takeNoto(player);
    // The swing boost is multiplied by the tree's basic bonus, e.g. 1.5 × 1.2 gives 1.8.
    return new Attack(player, boost * TreeCombat.basic(player), false);
  }

  /**
   * A null attack runs the action with no context, so incoming applies no boost to it.
   */
  public static void runBasic(Attack attack, Runnable action) {
    if (attack == null) { action.run(); return; }
    CONTEXT.get().push(attack);
    try { action.run(); } finally { endAttack(); }
  }

  /** Closes the innermost running attack context. */
  public static void endAttack() {
    // Safe on an empty stack; the ThreadLocal is cleared once the last attack closes.
    var attacks = CONTEXT.get();
    if (!attacks.isEmpty()) attacks.pop();
    if (attacks.isEmpty()) CONTEXT.remove();
  }

  /**
   * Innermost running attack, or null when none is running.
   */
  public static Attack context() { return CONTEXT.get().peek(); }

  private static boolean startParry(ServerPlayer player, Holder<Spell> spell) {
    // The player must have the parry spell among their active spells.
    var eligible = SpellContainerSource.activeSpellsOf(player).stream().anyMatch(active -> active.is(Samurai.id("parry")));
    if (!eligible) return false;
    int ticks = 6;
    // Converts a parry status effect duration in seconds to ticks, at least 1: 0.3 s gives 6.
    if (spell.value().impacts != null) for (var impact : spell.value().impacts) if (impact.action.status_effect != null && "samurai_rpg:parry".equals(impact.action.status_effect.effect_id))
      ticks = Math.max(1, Math.round(impact.action.status_effect.duration * 20F));
    // The spell call on top is the one pushed by cast, since this method is only reached through
    // deliver.
    apply(player, player, spell, CALLS.get().peek().impact());
    var parry = player.getEffect(Samurai.PARRY);
    // If the impacts did not grant parry, the cast fails and no Noto is consumed.
    if (parry == null) return false;
    // The guard presentation uses the duration of the effect actually applied.
    ticks = parry.getDuration();
    // Keeps the Noto boost for the counter attack that follows a successful parry.
    PARRY_NOTO.put(player.getUUID(), takeNoto(player));
    sound(player, SoundEvents.ARMOR_EQUIP_IRON.value(), 0.65F, 1.5F);
    ParryPresentation.guard(player, ticks);
    return true;
  }

  /**
   * A parrying player holding a katana loses parry and has the damage cancelled when the hit is
   * positive, comes from a living attacker and does not bypass invulnerability; one parry absorbs
   * one hit and starts the counter.
   */
  static void incoming(LivingIncomingDamageEvent event) {
    if (event.getEntity() instanceof ServerPlayer player && player.hasEffect(Samurai.PARRY)
        && player.getMainHandItem().getItem() instanceof Samurai.Katana) {
      var damage = event.getSource();
      var attacker = damage.getEntity();
      if (event.getAmount() > 0 && attacker instanceof LivingEntity && !damage.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
        player.removeEffect(Samurai.PARRY);
        event.setCanceled(true);
        ParryCounter.begin(player);
        return;
      }
    }
    // Otherwise scales only basic player attacks dealt by the attack owner, e.g. 6 damage with
    // boost 1.8 becomes 10.8.
    var attack = context();
    if (attack == null || attack.skill || event.getSource().getEntity() != attack.player || !event.getSource().is(DamageTypes.PLAYER_ATTACK)) return;
    event.setAmount((float) (event.getAmount() * attack.boost));
  }

  static void damaged(LivingDamageEvent.Post event) {
    // Runs after damage is applied, so only a hit that really dealt damage to a valid target can
    // trigger the Shinto heal.
    var attack = context();
    if (attack == null || attack.healed || !attack.player.hasEffect(Samurai.SHINTO) || event.getNewDamage() <= 0
        || event.getSource().getEntity() != attack.player || !event.getSource().is(DamageTypes.PLAYER_ATTACK)) return;
    if (!valid(attack.player, event.getEntity())) return;
    attack.healed = true;
    // Throws if the shinto_heal spell is absent from the registry.
    var spell = SpellRegistry.from(attack.player.level()).getHolder(Samurai.id("shinto_heal")).orElseThrow();
    apply(attack.player, attack.player, spell, new SpellExecution.ImpactContext());
    SkillPresentation.heal(attack.player);
  }

  /**
   * Same as the four-argument cast with an empty impact context.
   */
  public static boolean cast(ServerPlayer player, String id, Holder<Spell> spell) {
    return cast(player, id, spell, new SpellExecution.ImpactContext());
  }

  /** Delivers a skill inside the given spell context; returns whether it was delivered. */
  public static boolean cast(ServerPlayer player, String id, Holder<Spell> spell, SpellExecution.ImpactContext impact) {
    // One-element array because the lambda cannot assign a local.
    boolean[] cast = {false};
    withSpell(player, spell, impact, () -> cast[0] = deliver(player, id, spell));
    return cast[0];
  }

  private static boolean deliver(ServerPlayer player, String id, Holder<Spell> spell) {
    // Same attack guards as captureBasic; parry additionally needs a katana.
    if (!CombatCompat.melee(player.getMainHandItem()) || !player.isAlive() || player.isSpectator()
        || CombatCompat.attackDisabled(player)) return false;
    if (id.equals("parry") && !(player.getMainHandItem().getItem() instanceof Samurai.Katana)) return false;
    // Runs before every branch, so any cast attempt past the guards ends the parry presentation
    // and notifies the tree first.
    ParryPresentation.interrupt(player);
    TreeCombat.beforeCast(player, id);
    switch (id) {
      case "parry" -> {
        // Parry returns directly, so afterCast and tick are not run for it.
        return startParry(player, spell);
      }
      case "noto" -> {
        apply(player, player, spell, CALLS.get().peek().impact());
        SkillPresentation.buff(player, 3);
      }
      case "shinto_mekkyaku" -> {
        // Shinto Mekkyaku and Bushido spend any active Noto before applying their own buff.
        takeNoto(player);
        apply(player, player, spell, CALLS.get().peek().impact());
        SkillPresentation.buff(player, 4);
      }
      case "bushido" -> {
        takeNoto(player);
        apply(player, player, spell, CALLS.get().peek().impact());
        SkillPresentation.buff(player, 5);
      }
      // Damage skills take the coefficient of the spell's first impact, falling back to 1.5, 2.0
      // and 3.5 respectively.
      case "issen" -> dash(player, coefficient(spell, 1.5));
      case "tenko" -> thrust(player, coefficient(spell, 2.0));
      case "full_moon" -> arc(player, reach(player) * CombatData.values.moonReach(), CombatData.values.moonAngle(), coefficient(spell, 3.5));
      default -> {
        // Unknown ids report failure.
        return false;
      }
    }
    // Reached only by the buff and damage branches.
    TreeCombat.afterCast(player, id);
    TreeCombat.tick(player);
    return true;
  }

  /**
   * Seconds to ticks from the first impact's status effect, minimum 1; without one the fallback is
   * used, truncated: 2.5 gives 50.
   */
  static int duration(Holder<Spell> spell, double fallback) {
    var impacts = spell.value().impacts;
    return impacts == null || impacts.isEmpty() || impacts.getFirst().action.status_effect == null
        ? (int) (fallback * 20) : Math.max(1, Math.round(impacts.getFirst().action.status_effect.duration * 20F));
  }

  /**
   * Uses the first impact's spell-power coefficient, or the fallback when the spell has no damage
   * impact.
   */
  static double coefficient(Holder<Spell> spell, double fallback) {
    var impacts = spell.value().impacts;
    return impacts == null || impacts.isEmpty() || impacts.getFirst().action.damage == null
        ? fallback : impacts.getFirst().action.damage.spell_power_coefficient;
  }

  /**
   * Clamps the weapon reach to 0.5..16 blocks.
   */
  public static double reach(ServerPlayer player) { return Math.max(0.5, Math.min(16, CombatCompat.reach(player))); }
  /**
   * Horizontal look direction, normalised after dropping the vertical component.
   */
  static Vec3 flat(ServerPlayer player) { var look = player.getLookAngle(); return new Vec3(look.x, 0, look.z).normalize(); }
  /**
   * Points almost on top of the player always count as inside; otherwise the horizontal angle must
   * fit within half the cone: 120 degrees gives cos 60° = 0.5, so a target 45° off (0.707) passes.
   */
  public static boolean inCone(ServerPlayer player, Vec3 point, double degrees) {
    var offset = point.subtract(player.position()).multiply(1, 0, 1);
    return offset.lengthSqr() < 1e-6 || flat(player).dot(offset.normalize()) >= Math.cos(Math.toRadians(degrees * 0.5)) - 1e-7;
  }
  static boolean visible(ServerPlayer player, LivingEntity target) {
    return player.hasLineOfSight(target);
  }
  /**
   * Excludes self, dead entities, spectators and armor stands, plus anything Spell Engine's
   * relation rules forbid harming with an area spell.
   */
  static boolean valid(ServerPlayer player, LivingEntity target) {
    return target != player && target.isAlive() && !target.isSpectator() && !(target instanceof ArmorStand)
      && EntityRelations.actionAllowed(SpellTarget.FocusMode.AREA, SpellTarget.Intent.HARMFUL, player, target)
      && EntityRelations.allowedToHurt(player, target);
  }

  /** Damages through the running spell's impacts when there is one, otherwise as a plain player attack. */
  static void hit(ServerPlayer player, LivingEntity target, double damage) {
    // Inside a spell call the hit becomes the spell's impacts with area focus and the impact
    // distance multiplied by the attack boost, and the damage argument is not applied.
    var attack = context();
    if (attack != null && attack.call != null) {
      var call = attack.call;
      apply(player, target, call.spell(), call.impact().target(SpellTarget.FocusMode.AREA).distance((float) (call.impact().distance() * attack.boost)));
      return;
    }
    // With fast attacks allowed the target's invulnerability window is reset so consecutive hits
    // in one skill all land.
    if (CombatCompat.fastAttacks()) target.invulnerableTime = 0;
    // Plain player-attack damage; incoming leaves it unscaled because the attack is flagged as a
    // skill.
    target.hurt(player.damageSources().playerAttack(player), (float) damage);
  }

  static void attack(ServerPlayer player, DoubleConsumer action, double coefficient) {
    // Noto is spent once per skill, not per target, and using a skill ends any parry.
    double boost = takeNoto(player);
    player.removeEffect(Samurai.PARRY);
    CONTEXT.get().push(new Attack(player, boost, true));
    double base = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
    // Damage is attack damage × coefficient × boost, e.g. 7 × 2.0 × 1.5 = 21; the context is
    // closed even if the action throws.
    try { action.accept(base * coefficient * boost); }
    finally { endAttack(); }
  }

  public static void arc(ServerPlayer player, double range, double degrees, double coefficient) {
    // Spell range modifiers apply first, then the tree's moon multiplier, which is used only when
    // the running spell is full_moon.
    range = modifiedRange(player, range) * (CALLS.get().peek() != null && CALLS.get().peek().spell().is(Samurai.id("full_moon"))
        ? TreeCombat.moon(player) : 1);
    // Effectively final copy for the lambda.
    var affected = range;
    attack(player, damage -> {
      boolean first = true;
      for (var target : player.serverLevel().getEntitiesOfClass(LivingEntity.class,
          player.getBoundingBox().inflate(affected, 2, affected), entity -> valid(player, entity))) {
        // Distance is measured to the target's feet plus half its width, so wide mobs at the edge
        // still count.
        if (player.position().distanceTo(target.position()) <= affected + target.getBbWidth() * 0.5
            && Combat.inCone(player, target.position(), degrees) && Combat.visible(player, target)) {
          // Health plus absorption is compared before and after, so only targets that actually
          // lost health trigger the impact effect, flagged first for the first one.
          float before = target.getHealth() + target.getAbsorptionAmount();
          hit(player, target, damage);
          if (target.getHealth() + target.getAbsorptionAmount() < before) { SkillPresentation.impact(player, target, first); first = false; }
        }
      }

      // The sweep effect plays even when nothing was hit.
      SkillPresentation.moon(player, affected, degrees);
    }, coefficient);
  }

  public static void thrust(ServerPlayer player, double coefficient) {
    attack(player, damage -> {
      var eyes = player.getEyePosition();
      var look = player.getLookAngle();
      // Ray from the eyes along the look direction, as long as the modified reach times the thrust
      // factor.
      var end = eyes.add(look.scale(modifiedRange(player, reach(player) * CombatData.values.thrustReach())));
      // The ray ends at the first solid block, so targets behind walls are not reached.
      var block = player.serverLevel().clip(new ClipContext(eyes, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getLocation();
      boolean first = true;
      for (var target : player.serverLevel().getEntitiesOfClass(LivingEntity.class, new AABB(eyes, block).inflate(0.45), entity -> valid(player, entity))) {
        // A target counts when its box, grown by 0.3, intersects the eye-to-block segment.
        if (target.getBoundingBox().inflate(0.3).clip(eyes, block).isPresent() && Combat.visible(player, target)) {
          float before = target.getHealth() + target.getAbsorptionAmount();
          hit(player, target, damage);
          if (target.getHealth() + target.getAbsorptionAmount() < before) { SkillPresentation.impact(player, target, first); first = false; }
        }
      }

      SkillPresentation.thrust(player, eyes, block);
    }, coefficient);
  }

  /** Authoritative server movement with mapped vanilla collision, border checks, and hit evaluation. */
  public static void dash(ServerPlayer player, double coefficient) {
    attack(player, damage -> {
      var start = player.position();
      var direction = flat(player);
      var stop = start;
      // Charge is clamped to 0..1 and taken as 1 outside a spell call; a 5-block dash at half
      // charge travels at most 2.5.
      double requested = modifiedRange(player, CombatData.values.dashDistance()) * Math.clamp(CALLS.get().peek() == null ? 1 : CALLS.get().peek().impact().charge(), 0F, 1F);
      var seen = new HashSet<Integer>();
      LivingEntity firstHit = null;
      // Samples every 0.2 blocks, with 0.001 slack for float drift: a requested 5 tests 0, 0.2 …
      // 5.0.
      for (double distance = 0; distance <= requested + 0.001; distance += 0.2) {
        var next = start.add(direction.scale(distance));
        var box = player.getBoundingBox().move(next.subtract(start));
        // Stops before the first sample outside the world border or colliding with blocks, so the
        // player ends at the last free position.
        if (!player.serverLevel().getWorldBorder().isWithinBounds(box) || !player.serverLevel().noCollision(player, box)) break;
        stop = next;
        for (var target : player.serverLevel().getEntitiesOfClass(LivingEntity.class, box.inflate(0.8, 0.3, 0.8), entity -> valid(player, entity))) {
          // The seen set makes each entity take at most one hit per dash, though it overlaps
          // several samples.
          if (Combat.visible(player, target) && seen.add(target.getId())) {
            float before = target.getHealth() + target.getAbsorptionAmount();
            hit(player, target, damage);
            if (firstHit == null && target.getHealth() + target.getAbsorptionAmount() < before) firstHit = target;
          }
        }
      }
      Visuals.emit(player, 2, start.add(0, 1, 0), direction, start.distanceTo(stop), 0);
      // The player is moved only after all hits resolve, and the trail uses the distance actually
      // travelled.
      player.teleportTo(stop.x, stop.y, stop.z);
      IssenPresentation.swing(player);
      if (firstHit != null) IssenPresentation.impact(player, firstHit, direction);
    }, coefficient);
  }

  static void particles(ServerPlayer player, Vec3 position, SimpleParticleType particle, int count, double spread) {
    player.serverLevel().sendParticles(particle, position.x, position.y, position.z, count, spread, spread, spread, 0);
  }
  static void sound(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
    // A null player argument sends the sound to every nearby client, the caster included.
    player.serverLevel().playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
  }
}
