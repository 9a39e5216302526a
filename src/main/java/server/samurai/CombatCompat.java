package server.samurai;

import net.bettercombat.BetterCombatMod;
import net.bettercombat.api.CombatFlags;
import net.bettercombat.logic.PlayerAttackHelper;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.neoforged.fml.ModList;
import net.spell_engine.api.effect.EntityActionsAllowed;

/** Live Better Combat capabilities with durable Spell Engine/player-state fallbacks. */
public final class CombatCompat {
  /** Whether the stack is a melee weapon: sword, tool, trident, tagged melee weapon or main-hand attack damage. */
  public static boolean melee(ItemStack stack) {
    // Empty stacks and bows or crossbows are never melee.
    if (stack.isEmpty() || stack.getItem() instanceof ProjectileWeaponItem) return false;
    return stack.getItem() instanceof SwordItem || stack.getItem() instanceof DiggerItem
        || stack.getItem() instanceof TridentItem
        || stack.is(TagKey.create(Registries.ITEM, ResourceLocation.parse("c:tools/melee_weapon")))
        || stack.getAttributeModifiers().modifiers().stream().anyMatch(entry ->
          entry.attribute().equals(Attributes.ATTACK_DAMAGE) && entry.modifier().amount() > 0 && entry.slot().test(EquipmentSlot.MAINHAND));
  }

  public static boolean installed() { return ModList.get().isLoaded("bettercombat"); }

  public static double reach(Player player) {
    // Vanilla interaction range is used when Better Combat is absent.
    return installed() ? BetterCombat.reach(player) : player.entityInteractionRange();
  }

  /** True while Better Combat intentionally disables actions; absence uses Spell Engine's locks. */
  public static boolean attackDisabled(Player player) {
    return installed() ? BetterCombat.attackDisabled(player)
      : EntityActionsAllowed.isImpaired(player, EntityActionsAllowed.Player.ATTACK);
  }

  public static boolean fastAttacks() {
    // Always false without Better Combat.
    return installed() && BetterCombat.fastAttacks();
  }

  /** Confines runtime API references so servers without Better Combat never load that optional class. */
  private static final class BetterCombat {
    static double reach(Player player) {
      return PlayerAttackHelper.getRangeForItem(player, player.getMainHandItem());
    }

    static boolean attackDisabled(Player player) {
      return CombatFlags.isAttackDisabled(player);
    }

    static boolean fastAttacks() {
      return BetterCombatMod.config.allow_fast_attacks;
    }
  }
}
