/*
 * Runs with Better Combat and armory but without Critical Strike. It checks that Bushido katana
 * swings alternate between rising slashes that hit mobs only a rising slash can reach, and that
 * Bushido tints the swing trail. It also checks when BushidoTrailView shifts the slash for the
 * local first-person view, that the Bushido tooltip drops the critical bonuses, and that the
 * Crimson Moon two-piece line names the missing mod. Before each test, arm() gives player a katana
 * and a long Bushido, places both players and resets the camera. clear() removes the mobs that
 * mob() spawned.
 */
package server.samurai.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.ComboState;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.fx.ParticlePlacement;
import net.bettercombat.api.fx.TrailAppearance;
import net.bettercombat.api.fx.TrailAppearanceOverride;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import server.samurai.BushidoAttacks;
import server.samurai.Samurai;
import server.samurai.SamuraiArmor;
import server.samurai.Scene;

/** Job 28 and its rules (tint, combo side) with Better Combat; job 27 without Critical Strike. */
class VisualsWithoutCriticalTest {
    static Host host;
    static Minecraft mc;
    static ServerPlayer player, other;
    /** The slash particles of Bushido's rising attacks. */
    static final List<ParticlePlacement> RISE_LEFT = List.of(new ParticlePlacement("slash180", 0, -.1F, 0, 0, 0, 20)),
            RISE_RIGHT = List.of(new ParticlePlacement("slash90", 0, -.1F, 0, 0, 0, 160));
    /**
     * A fresh list per test instance, since JUnit creates a new instance for each test by default;
     * clear() removes these mobs so hitboxes and damage do not carry into the next test.
     */
    final List<Mob> mobs = new ArrayList<>();

    @BeforeAll
    static void start() {
        // critical_strike is left out on purpose; the last two tests depend on its absence.
        host = Host.start(Set.of("bettercombat", "armory_rpgs"), true);
        mc = Minecraft.getInstance();
        player = host.join("Samurai", true);
        other = host.join("Ronin", false);
    }

    @BeforeEach
    void arm() {
        // 100_000 ticks is far longer than any test, so Bushido stays active unless a test removes
        // it.
        arm(player, Samurai.KATANA.get(), true);
        player.teleportTo(0, 0, 0);
        // other stands 20 blocks along x, well beyond the 3-block sides of the slash around the
        // origin.
        other.teleportTo(20, 0, 0);
        // Reset because the trail test changes both the camera type and the camera entity, and
        // forView's result depends on both.
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.setCameraEntity(mc.player);
    }

    @AfterEach
    void clear() {
        mobs.forEach(mob -> mob.level().removeEntity(mob));
    }

    /**
     * One call sets either state: true adds Bushido, false removes it, and the main hand is always
     * replaced.
     */
    static void arm(ServerPlayer p, Item item, boolean bushido) {
        p.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(item));
        if (bushido) p.addEffect(new MobEffectInstance(Samurai.BUSHIDO, 100_000));
        else p.removeEffect(Samurai.BUSHIDO);
    }

    /**
     * Any damage at all counts as hurt.
     */
    static boolean hurt(Mob mob) { return mob.getHealth() < mob.getMaxHealth(); }

    Mob mob(Vec3 center) {
        var mob = new Mob(player.level());
        // setPos takes the feet position, so half the bounding box height is subtracted to put the
        // box's center at center.
        mob.setPos(center.x, center.y - mob.getBbHeight() / 2, center.z);
        player.level().addFreshEntity(mob);
        mobs.add(mob);
        return mob;
    }

    static List<String> lines(Item item, Player p) {
        return new ItemStack(item).getTooltipLines(Item.TooltipContext.EMPTY, p, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    @Test
    void bushidoKatanaSwingsRiseOnTiltedHitboxes() {
        // The flat slash spans 3 to either side and 0.75 above and below the eye, 1.5 ahead; these mobs sit 0.86
        // below it, 2.35 to the left (-x) and right, where only a slash rising on that side reaches.
        var left = mob(new Vec3(-2.35, 0.76, 1.5));
        var right = mob(new Vec3(2.35, 0.76, 1.5));
        // Bushido is removed first: no rising placements without it, nor with it on an iron sword.
        player.removeEffect(Samurai.BUSHIDO);
        assertEquals(List.of(), Scene.swing(host).placements(), "without Bushido");
        arm(player, Items.IRON_SWORD, true);
        assertEquals(List.of(), Scene.swing(host).placements(), "another weapon");
        // Neither of those two swings reached the mobs.
        assertFalse(hurt(left) || hurt(right));

        arm(player, Samurai.KATANA.get(), true);
        // Which side the first swing rises on is not fixed, so the test reads it and expects the
        // opposite side next.
        var first = Scene.swing(host).placements();
        assertTrue(List.of(RISE_LEFT, RISE_RIGHT).contains(first), first.toString());
        boolean rightFirst = first.equals(RISE_RIGHT);
        // Only the mob on the side of the first rise is hurt.
        assertEquals(List.of(!rightFirst, rightFirst), List.of(hurt(left), hurt(right)));
        assertEquals(rightFirst ? RISE_LEFT : RISE_RIGHT, Scene.swing(host).placements(), "the next swing rises on the other side");
        // After one rise on each side, both mobs are hurt.
        assertTrue(hurt(left) && hurt(right));
        var offHand = new AttackHand(WeaponAttributes.DEFAULT.attacks().getFirst(), new ComboState(1), true, WeaponAttributes.DEFAULT, player.getMainHandItem());
        // The same AttackHand instance comes back, not an equal copy.
        assertSame(offHand, BushidoAttacks.visualAttack(player, offHand), "an off-hand swing stays");
    }

    @Test
    void bushidoTrailsAreTintedAndTheLocalFirstPersonSlashMoves() {
        // The white trail: red takes 255, green and blue become round(255 x 48/255) = 48, alpha 176 x 1.25 = 220.
        assertEquals(new TrailAppearance.Part(0xFF3030DCL, true), Scene.swing(host).appearance().primary);
        // The stock white trail, 0xFFFFFFB0 (alpha 0xB0 = 176), comes back unchanged for an iron
        // sword and for a katana without Bushido.
        arm(player, Items.IRON_SWORD, true);
        assertEquals(new TrailAppearance.Part(0xFFFFFFB0L, false), Scene.swing(host).appearance().primary, "another weapon");
        arm(player, Samurai.KATANA.get(), false);
        assertEquals(new TrailAppearance.Part(0xFFFFFFB0L, false), Scene.swing(host).appearance().primary, "without Bushido");
        arm(player, Samurai.KATANA.get(), true);
        // A null trail stays null even with a katana and Bushido.
        assertNull(TrailAppearanceOverride.apply(player, player.getMainHandItem(), null), "no trail");

        arm(other, Samurai.KATANA.get(), true);
        // The tick follows arming other, before its client entity is looked up by id.
        host.tick();
        var local = (AbstractClientPlayer) mc.player;
        var remote = (AbstractClientPlayer) mc.level.getEntity(other.getId());
        // For the local first-person player, -0.1 becomes -0.15, the third value 0 becomes 0.6 and
        // the fifth 0 becomes -30. The name and the last value (20 or 160) stay.
        assertEquals(List.of(new ParticlePlacement("slash180", 0, -.1F - .05F, .6F, 0, -30, 20)), BushidoTrailView.forView(local, false, RISE_LEFT));
        assertEquals(List.of(new ParticlePlacement("slash90", 0, -.1F - .05F, .6F, 0, -30, 160)), BushidoTrailView.forView(local, false, RISE_RIGHT));
        mc.setCameraEntity(remote);
        // The shift needs both the local player and the camera on it; here and below, assertSame
        // shows the input list is returned as is.
        assertSame(RISE_LEFT, BushidoTrailView.forView(remote, false, RISE_LEFT), "another player, watched through its eyes");
        assertSame(RISE_LEFT, BushidoTrailView.forView(local, false, RISE_LEFT), "the camera on another player");
        mc.setCameraEntity(local);
        assertSame(RISE_LEFT, BushidoTrailView.forView(local, true, RISE_LEFT), "off-hand swing");
        var flat = List.of(new ParticlePlacement("slash180", 0, 0, 0, 0, 0, 0));
        assertSame(flat, BushidoTrailView.forView(local, false, flat), "another placement");
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        assertSame(RISE_LEFT, BushidoTrailView.forView(local, false, RISE_LEFT), "third person");
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        // A tick follows removing Bushido before the view is checked again.
        player.removeEffect(Samurai.BUSHIDO);
        host.tick();
        assertSame(RISE_LEFT, BushidoTrailView.forView(local, false, RISE_LEFT), "without Bushido");
    }

    @Test
    void bushidoLeavesOutTheCriticalBonuses() {
        var text = String.join("\n", lines(Samurai.PRACTICE.get(), player));
        // Without Critical Strike, the Bushido line keeps its base 10 s and +8%.
        assertTrue(text.contains("Bushido\nFor 10 s gain +8% attack damage, +8% attack speed and +8% movement speed.\n"), text);
        // Neither a critical bonus nor unfilled text starting with "{samurai_" may appear.
        assertFalse(text.contains("critical") || text.contains("{samurai_"), text);
    }

    @Test
    void crimsonMoonTwoPieceBonusNamesTheMissingMod() {
        var crimson = SamuraiArmor.SETS.get("crimson_moon");
        assertEquals(List.of("Crimson Moon Helmet", "(2) Set bonus: ", " Requires Critical Strike.",
                "(4) Set bonus: Crimson Moon: the full set empowers your samurai skills."), lines(crimson.get(0).get(), player));
        // Unlike TooltipTest, where a null player keeps the stock critical line, the "Requires"
        // line appears even without a player.
        assertEquals(List.of("Crimson Moon Boots", "(2) Set bonus: ", " Requires Critical Strike.", "(4) Set bonus: "), lines(crimson.get(3).get(), null));
        // A critical points modifier on an attribute that stays is rewritten, and the footnote still follows it.
        var key = "data/samurai_rpg/equipment_set/crimson_moon.json";
        // The override's single bonus puts a modifier with the critical-points id on attack
        // damage, an attribute that exists without Critical Strike.
        host.server.resources().overrides.put(key, "{\"bonuses\":[{\"required_piece_count\":2,\"attributes\":{\"modifiers\":[{\"type\":"
                + "\"minecraft:generic.attack_damage\",\"id\":\"samurai_rpg:crimson_moon_critical_points\",\"amount\":1,\"operation\":\"add_value\"}]}}]}");
        host.server.reloadResources();
        // This class's clear() does not touch resources, so the test restores the packaged data
        // itself. It renders between the two reloads and reloads again before asserting, so a
        // failed assert cannot leave the override loaded.
        host.server.resources().overrides.clear();
        var rewritten = lines(crimson.get(3).get(), player);
        host.server.reloadResources();
        // The last line is the footnote, still after the rewritten modifier line.
        assertEquals(" Requires Critical Strike.", rewritten.getLast(), rewritten.toString());
    }
}
