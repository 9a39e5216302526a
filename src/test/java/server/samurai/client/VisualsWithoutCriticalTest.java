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
import net.bettercombat.client.collision.TargetFinder;
import net.bettercombat.logic.PlayerAttackHelper;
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
import net.spell_engine.client.gui.SpellTooltip;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import server.samurai.BushidoAttacks;
import server.samurai.Samurai;
import server.samurai.SamuraiArmor;
import server.samurai.TreeDescriptions;

/** Job 28 and its rules (tint channels, combo side) with Better Combat; job 27 without Critical Strike and number formatting. */
class VisualsWithoutCriticalTest {
    static Host host;
    static Minecraft mc;
    static ServerPlayer player, other;
    final List<Mob> mobs = new ArrayList<>();

    @BeforeAll
    static void start() {
        host = Host.start(Set.of("bettercombat", "armory_rpgs"), true);
        mc = Minecraft.getInstance();
        player = host.join("Samurai", true);
        other = host.join("Ronin", false);
    }

    @BeforeEach
    void arm() {
        arm(player, Samurai.KATANA.get(), true);
        player.teleportTo(0, 0, 0);
        other.teleportTo(20, 0, 0);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.setCameraEntity(mc.player);
    }

    @AfterEach
    void clear() {
        mobs.forEach(mob -> mob.level().removeEntity(mob));
    }

    static void arm(ServerPlayer p, Item item, boolean bushido) {
        p.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(item));
        if (bushido) p.addEffect(new MobEffectInstance(Samurai.BUSHIDO, 100_000));
        else p.removeEffect(Samurai.BUSHIDO);
    }

    static String animation(ServerPlayer p, int combo) { return PlayerAttackHelper.getCurrentAttack(p, combo).attack().animation(); }

    Mob mob(Vec3 center) {
        var mob = new Mob(player.level());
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
        arm(other, Items.IRON_SWORD, true);
        var left = PlayerAttackHelper.getCurrentAttack(player, 0);
        var right = PlayerAttackHelper.getCurrentAttack(player, 1);
        assertEquals(List.of("samurai_rpg:bushido_rising_left", "samurai_rpg:bushido_rising_right", "samurai_rpg:bushido_rising_left"),
                List.of(left.attack().animation(), right.attack().animation(), animation(player, 2)));
        assertEquals(WeaponAttributes.HitBoxShape.HORIZONTAL_PLANE, right.attack().hitbox());
        assertEquals(List.of(new ParticlePlacement("slash180", 0, -.1F, 0, 0, 0, 20), new ParticlePlacement("slash90", 0, -.1F, 0, 0, 0, 160)),
                List.of(left.attack().particles().getFirst(), right.attack().particles().getFirst()));
        assertEquals("bettercombat:one_handed_slash_horizontal_right", animation(other, 0), "another weapon");

        var flat = TargetFinder.findAttackTargetResult(player, null, WeaponAttributes.DEFAULT.attacks().getFirst(), 3).obb();
        var low = flat.center.add(0, -0.86, 0);
        var onSide = mob(low.add(flat.axisX.scale(2.35)));
        var offSide = mob(low.add(flat.axisX.scale(-2.35)));
        var leftHit = TargetFinder.findAttackTargetResult(player, null, left.attack(), 3);
        var rightHit = TargetFinder.findAttackTargetResult(player, null, right.attack(), 3);
        assertEquals(List.of(List.of(onSide), List.of(offSide)), List.of(leftHit.entities(), rightHit.entities()));
        double c = Math.cos(Math.toRadians(20)), s = Math.sin(Math.toRadians(20));
        var tilted = leftHit.obb();
        assertTrue(tilted.axisX.subtract(flat.axisX.scale(c).subtract(flat.axisY.scale(s))).length() < 1e-9);
        assertTrue(tilted.axisY.subtract(flat.axisX.scale(s).add(flat.axisY.scale(c))).length() < 1e-9);
        // The width is 2 x range, so its far corner sits 6 sin 20 lower, or higher on the right.
        assertEquals(List.of(-6 * s, 6 * s), List.of(tilted.vertices[1].y - tilted.vertices[0].y, rightHit.obb().vertices[1].y - rightHit.obb().vertices[0].y));

        player.removeEffect(Samurai.BUSHIDO);
        assertEquals("bettercombat:one_handed_slash_horizontal_right", animation(player, 0), "without Bushido");
        var unchanged = TargetFinder.findAttackTargetResult(player, null, left.attack(), 3);
        assertEquals(List.of(List.of(), flat.axisX), List.of(unchanged.entities(), unchanged.obb().axisX));
    }

    @Test
    void bushidoTrailsAreTintedAndTheLocalFirstPersonSlashMoves() {
        arm(other, Samurai.KATANA.get(), true);
        var trail = new TrailAppearance(new TrailAppearance.Part(0xC8643280L, false), null);
        // Red 200 leads: green and blue become round(200 x 48/255) = 38, alpha 128 x 1.25 = 160.
        assertEquals(new TrailAppearance.Part(0xC82626A0L, true), TrailAppearanceOverride.apply(player, player.getMainHandItem(), trail).primary);
        assertSame(trail, TrailAppearanceOverride.apply(player, new ItemStack(Items.IRON_SWORD), trail), "another weapon");

        host.tick();
        var local = (AbstractClientPlayer) mc.player;
        var remote = (AbstractClientPlayer) mc.level.getEntity(other.getId());
        var left = PlayerAttackHelper.getCurrentAttack(player, 0).attack().particles();
        var right = PlayerAttackHelper.getCurrentAttack(player, 1).attack().particles();
        assertEquals(List.of(new ParticlePlacement("slash180", 0, -.1F - .05F, .6F, 0, -30, 20)), BushidoTrailView.forView(local, false, left));
        assertEquals(List.of(new ParticlePlacement("slash90", 0, -.1F - .05F, .6F, 0, -30, 160)), BushidoTrailView.forView(local, false, right));
        mc.setCameraEntity(remote);
        assertSame(left, BushidoTrailView.forView(remote, false, left), "another player, watched through its eyes");
        assertSame(left, BushidoTrailView.forView(local, false, left), "the camera on another player");
        mc.setCameraEntity(local);
        assertSame(left, BushidoTrailView.forView(local, true, left), "off-hand swing");
        var flat = List.of(new ParticlePlacement("slash180", 0, 0, 0, 0, 0, 0));
        assertSame(flat, BushidoTrailView.forView(local, false, flat), "another placement");
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        assertSame(left, BushidoTrailView.forView(local, false, left), "third person");
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        player.removeEffect(Samurai.BUSHIDO);
        host.tick();
        assertSame(trail, TrailAppearanceOverride.apply(player, player.getMainHandItem(), trail), "without Bushido");
        assertSame(left, BushidoTrailView.forView(local, false, left), "without Bushido");
    }

    @Test
    void bushidoLeavesOutTheCriticalBonuses() {
        var text = String.join("\n", lines(Samurai.PRACTICE.get(), player));
        assertTrue(text.contains("Bushido\nFor 10 s gain +8% attack damage, +8% attack speed and +8% movement speed.\n"), text);
        assertFalse(text.contains("critical") || text.contains("{samurai_"), text);
    }

    @Test
    void crimsonMoonTwoPieceBonusNamesTheMissingMod() {
        var crimson = SamuraiArmor.SETS.get("crimson_moon");
        assertEquals(List.of("Crimson Moon Helmet", "(2) Set bonus: ", " Requires Critical Strike.",
                "(4) Set bonus: Crimson Moon: the full set empowers your samurai skills."), lines(crimson.get(0).get(), player));
        assertEquals(List.of("Crimson Moon Boots", "(2) Set bonus: ", " Requires Critical Strike.", "(4) Set bonus: "), lines(crimson.get(3).get(), null));
        assertEquals(List.of("Black Oni Helmet", "(2) Set bonus: ", " +5% Attack Damage", "(4) Set bonus: Black Oni: the full set hardens your resolve in battle."),
                lines(SamuraiArmor.SETS.get("black_oni").get(0).get(), player));
    }

    @Test
    void tintTakesTheBrightestChannelAndRaisesAlpha() {
        var stack = player.getMainHandItem();
        // Green 240 leads: red takes it, green and blue become round(240 x 48/255) = 45; alpha 220 x 1.25 clamps at 255.
        var tinted = TrailAppearanceOverride.apply(player, stack, new TrailAppearance(new TrailAppearance.Part(0x10F020DCL, false), null));
        assertEquals(new TrailAppearance.Part(0xF02D2DFFL, true), tinted.primary);
        assertNull(tinted.secondary);
        assertNull(TrailAppearanceOverride.apply(player, stack, null));
    }

    @Test
    void comboStepsAlternateSidesAndOffHandSwingsStay() {
        var base = WeaponAttributes.DEFAULT.attacks().getFirst();
        var sides = new ArrayList<Integer>();
        for (int step = 1; step <= 4; step++)
            sides.add(BushidoAttacks.side(BushidoAttacks.visualAttack(player,
                    new AttackHand(base, new ComboState(step), false, WeaponAttributes.DEFAULT, player.getMainHandItem())).attack()));
        assertEquals(List.of(0, 1, 0, 1), sides);
        var offHand = new AttackHand(base, new ComboState(1), true, WeaponAttributes.DEFAULT, player.getMainHandItem());
        assertSame(offHand, BushidoAttacks.visualAttack(player, offHand));
        assertEquals(List.of(-1, -1), List.of(BushidoAttacks.side(base), BushidoAttacks.side(null)));
        arm(other, Items.AIR, true);
        assertNull(PlayerAttackHelper.getCurrentAttack(other, 0), "no weapon");
    }

    @Test
    void numbersDropTrailingZerosAndExponents() {
        assertEquals(List.of("2", "1.5", "0.13", "12345.68"), List.of(SpellTooltip.formattedNumber(2F), SpellTooltip.formattedNumber(1.5F),
                SpellTooltip.formattedNumber(0.125F), SpellTooltip.formattedNumber(12345.678F)));
        assertEquals(List.of("0.3", "12.5", "300", "7"), List.of(CombatTooltips.formatNumber(0.1 + 0.2), WeaponTooltips.fmt(0.125), WeaponTooltips.fmt(3), WeaponTooltips.fmt(0.07)));
        assertEquals(List.of("2", "0.5", "1.2346", "0", "-0.0001", "10000000"), List.of(TreeDescriptions.number(2), TreeDescriptions.number(0.5),
                TreeDescriptions.number(1.23456), TreeDescriptions.number(0.00004), TreeDescriptions.number(-0.00005), TreeDescriptions.number(1e7)));
    }
}
