package server.samurai;

import java.util.List;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.fx.ParticlePlacement;
import net.bettercombat.api.fx.TrailAppearance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Bushido's alternating rising attacks and tinted slash trails. */
public final class BushidoAttacks {
	/** Roll of the left rising slash particle; the right one uses 180 minus this. */
	public static final float SLASH_TILT = 20F;

	/** Alternating rising side: 0 = left, 1 = right, -1 otherwise,
	 * read off the attack's animation id. */
	public static int side(WeaponAttributes.Attack attack) {
		if (attack == null) return -1;
		if ("samurai_rpg:bushido_rising_left".equals(attack.animation())) return 0;
		if ("samurai_rpg:bushido_rising_right".equals(attack.animation())) return 1;
		return -1; // not a bushido rising attack
	}

	/** Bushido visuals apply only to a living, non-spectator player under the effect holding a katana. */
	public static boolean active(Player player, ItemStack stack) {
		return player != null && player.isAlive() && !player.isSpectator()
			&& player.hasEffect(Samurai.BUSHIDO) && stack.getItem() instanceof Samurai.Katana;
	}

	/** Swaps a main-hand Bushido katana attack for the rising animation of the current
	 * combo side, with a horizontal-plane hitbox and a matching slash particle. */
	public static AttackHand visualAttack(Player player, AttackHand hand) {
		if (hand == null || hand.isOffHand() || !active(player, hand.itemStack())) return hand;
		var base = hand.attack();
		int step = hand.combo().current();
		// Combo step 1 gives left, 2 right, 3 left, so consecutive swings alternate sides.
		int side = (step - 1) & 1;
		String animation = "samurai_rpg:bushido_rising_" + (side == 0 ? "left" : "right");
		List<ParticlePlacement> particles = List.of(new ParticlePlacement(side == 0 ? "slash180" : "slash90",
			0F, -.1F, 0F, 0F, 0F, side == 0 ? SLASH_TILT : 180F - SLASH_TILT));
		var attack = new WeaponAttributes.Attack(base.conditions(), WeaponAttributes.HitBoxShape.HORIZONTAL_PLANE,
				base.damageMultiplier(), base.movementSpeedMultiplier(), base.rangeMultiplier(),
				base.angle(), base.upswing(), animation, base.swingSound(), base.impactSound(), particles);
		// Keeps combo, hand, attributes and stack, so only the visuals and hitbox shape change.
		return new AttackHand(attack, hand.combo(), hand.isOffHand(), hand.attributes(), hand.itemStack());
	}

	/** Recolors both trail parts while Bushido is active with a katana. */
	public static TrailAppearance tint(Player player, ItemStack stack, TrailAppearance appearance) {
		if (appearance == null || !active(player, stack)) return appearance;
		return new TrailAppearance(tintPart(appearance.primary), tintPart(appearance.secondary));
	}

	/** Channel order: red, green, blue, alpha. Red takes the brightest channel, green and
	 * blue become 48/255 of it, alpha is raised by 25%. */
	private static TrailAppearance.Part tintPart(TrailAppearance.Part part) {
		if (part == null) return null;
		long c = part.color_rgba();
		// The color packs RGBA into the low 32 bits of the long, red in the highest byte.
		int red = (int) ((c >> 24) & 255L);
		int green = (int) ((c >> 16) & 255L);
		int blue = (int) ((c >> 8) & 255L);
		int alpha = (int) (c & 255L);
		int brightness = Math.max(red, Math.max(green, blue));
		red = brightness;
		// 0.1882353 is 48/255; brightness 200 gives green and blue of 38.
		green = blue = Math.round(brightness * 0.1882353F);
		// Clamped so the raised alpha stays within one byte; 220 becomes 255, not 275.
		alpha = Math.min(255, Math.round(alpha * 1.25F));
		return new TrailAppearance.Part(((long) red << 24) | ((long) green << 16)
			| ((long) blue << 8) | alpha, true);
	}
}
