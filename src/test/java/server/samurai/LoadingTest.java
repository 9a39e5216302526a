/*
 * Starts one host with the four optional mods before all tests, then checks the loaded game
 * through its registries, its creative tab and its command dispatcher. One test covers
 * registration, old-id resolution, the config and mixin application. One covers the tab's order
 * and its scrolls, and one covers who the kit command gives items to. The host is static and
 * shared by all three tests, so players joined in one test stay on the server for the next.
 */
package server.samurai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Host;
import net.spell_engine.api.spell.SpellDataComponents;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;

import server.samurai.mixin.TreeEffectAccessor;

/** Jobs 1-3: loading, the creative tab and the kit command, with every optional mod present. */
class LoadingTest {
    /**
     * Shared by every test in the class and started once in start().
     */
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.start(Set.of("arsenal", "armory_rpgs", "critical_strike", "bettercombat"), false);
    }

    /**
     * Builds ids through Samurai.id, so each check below uses the same namespace as registration.
     */
    static ResourceLocation id(String path) { return Samurai.id(path); }

    @Test
    void registersEverythingAndResolvesLegacyIds() {
        // Each id is passed as the assertion message, so a failure names the missing entry.
        for (var item : List.of("katana", "practice_katana", "samurai_book", "flint_katana", "oni_katana", "dawn_katana",
                "samurai_helmet", "black_oni_boots", "crimson_moon_chestplate"))
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(item)), item);
        for (var effect : List.of("parry", "noto", "shinto_mekkyaku", "bushido", "ignite", "berserk", "tree_discipline", "tree_heated_blade"))
            assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(id(effect)), effect);
        assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(id("blade")));
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(id("samurai")));
        // Counts only the armor materials in the mod's own namespace; five matches the five armor
        // sets the kit test expects.
        assertEquals(5, BuiltInRegistries.ARMOR_MATERIAL.keySet().stream().filter(k -> k.getNamespace().equals(Samurai.ID)).count());
        // An id in the old server_samurai namespace must resolve to the same item object as the
        // current katana.
        assertEquals(Samurai.KATANA.get(), BuiltInRegistries.ITEM.get(ResourceLocation.parse("server_samurai:katana")));
        assertEquals(Samurai.PARRY.get(), BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse("server_samurai:parry")));
        // The server config must be registered with the mod container under this file name.
        assertNotNull(host.container.configs.get("server-samurai-server.toml"));
        // Every mixin target loads with its mixins applied (audit throws on a failed injection).
        MixinEnvironment.getCurrentEnvironment().audit();
        // The cast only holds if the accessor mixin was applied to MobEffectInstance.
        assertInstanceOf(TreeEffectAccessor.class, new MobEffectInstance(Samurai.NOTO, 10));
    }

    @Test
    void creativeTabHoldsEveryItemAndOneScrollPerClassSkill() {
        var items = BuiltInRegistries.CREATIVE_MODE_TAB.get(id("samurai")).getDisplayItems();
        var names = items.stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).toList();
        // The tab must open with these three stacks in this exact order.
        assertEquals(List.of("samurai_rpg:katana", "spell_engine:spell_book", "samurai_rpg:practice_katana"), names.subList(0, 3));
        assertTrue(names.containsAll(List.of("samurai_rpg:oni_katana", "samurai_rpg:black_oni_boots", "samurai_rpg:samurai_helmet")));
        // Keeps only scroll stacks, in tab order, and reads the spell ids each one's container
        // holds.
        var scrolls = items.stream().filter(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("scroll"))
                .map(stack -> stack.get(SpellDataComponents.SPELL_CONTAINER).spell_ids()).toList();
        // Each scroll must hold exactly one spell id, and the scrolls must follow the order of
        // CLASS_SKILLS, one per class skill.
        assertEquals(SamuraiBookIntegration.CLASS_SKILLS.stream().map(s -> List.of("samurai_rpg:" + s)).toList(), scrolls);
        // Parry is not in CLASS_SKILLS, so building a scroll for it is rejected.
        assertThrows(IllegalArgumentException.class, () -> SamuraiBookIntegration.scroll(host.server.registryAccess(), "parry"));
    }

    @Test
    void kitGoesToOperatorsOnly() throws CommandSyntaxException {
        var operator = host.join("Op", true);
        // The command is accepted with a leading slash here and without one below.
        host.server.runCommand(operator, "/samurai kit");
        var inventory = operator.getInventory().items.stream().filter(stack -> !stack.isEmpty()).toList();
        // Practice katana, katana, book, seven variants and five sets of four pieces.
        assertEquals(3 + 7 + 20, inventory.size());
        assertTrue(operator.getMainHandItem().is(Samurai.PRACTICE.get()));
        var guest = host.join("Guest", false);
        // A non-operator is refused with a syntax exception, and the inventory check after it
        // shows nothing was given.
        assertThrows(CommandSyntaxException.class, () -> host.server.runCommand(guest, "samurai kit"));
        assertTrue(guest.getInventory().items.stream().allMatch(ItemStack::isEmpty));
        // A null source is also refused.
        assertThrows(CommandSyntaxException.class, () -> host.server.runCommand(null, "samurai kit"));
        // No player other than the operator may hold anything, including players joined by earlier
        // tests.
        assertFalse(host.server.getPlayerList().getPlayers().stream().anyMatch(p -> p != operator && !p.getMainHandItem().isEmpty()));
    }
}
