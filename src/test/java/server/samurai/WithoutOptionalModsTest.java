/*
 * Starts a host with no optional mods and checks what the mod falls back to. It checks that only
 * the base katana variants and armour sets are registered, that a critical-strike attribute entry
 * is dropped while decoding, and that legacy ids are rewritten without touching the input. It also
 * checks that the book's use sends nothing, that Sunrise is withheld, and that the attack gate and
 * reach come from vanilla and Spell Engine. All tests share the one player joined in start, so
 * whatever a test leaves on it (inventory, spell containers, effects) is seen by later tests, and
 * JUnit does not promise an order.
 */
package server.samurai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.fml.loading.Host;
import net.spell_engine.api.effect.EntityActionsAllowed;
import net.spell_engine.api.spell.container.SpellContainer;
import net.spell_engine.internals.casting.SpellCasting;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The branches taken without any optional mod (variants, sets, the book, sunrise) and the public helpers (job 21). */
class WithoutOptionalModsTest {
    /**
     * Created once in start and shared by every test.
     */
    static Host host;

    /** Item attribute modifiers as JSON, failing on an attribute that is not registered. */
    static final Codec<ItemAttributeModifiers> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ItemAttributeModifiers, T>> decode(DynamicOps<T> ops, T input) {
            var builder = ItemAttributeModifiers.builder();
            for (var element : ((JsonElement) input).getAsJsonObject().getAsJsonArray("modifiers")) {
                var modifier = element.getAsJsonObject();
                // getHolder gives an empty Optional for an id with no registered attribute, such
                // as critical_strike:damage when that mod is absent.
                var attribute = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(modifier.get("type").getAsString()));
                // The first unknown attribute fails the whole decode with no partial result, which
                // is what the assertion that the plain codec refuses the input relies on.
                if (attribute.isEmpty()) return DataResult.error(() -> "Unknown attribute " + modifier.get("type"));
                // The operation is upper-cased to match the enum constant, so "add_value" becomes
                // ADD_VALUE; an unknown name throws from valueOf instead of giving an error
                // result.
                builder.add(attribute.get(), new AttributeModifier(ResourceLocation.parse(modifier.get("id").getAsString()),
                        modifier.get("amount").getAsDouble(), AttributeModifier.Operation.valueOf(modifier.get("operation").getAsString().toUpperCase())),
                        EquipmentSlotGroup.ANY);
            }
            // The whole input is consumed, so the input itself is handed back as the remainder.
            return DataResult.success(Pair.of(builder.build(), input));
        }

        @Override
        public <T> DataResult<T> encode(ItemAttributeModifiers value, DynamicOps<T> ops, T prefix) {
            // Encoding always fails; the tests only parse.
            return DataResult.error(() -> "decoding only");
        }
    };

    static ServerPlayer player;

    @BeforeAll
    static void start() {
        // An empty mod set, so every optional-mod branch takes its fallback.
        host = Host.start(Set.of(), false);
        player = host.join("Samurai", true);
    }

    @Test
    void onlyTheBaseVariantsAndSetsExist() {
        assertEquals(5, KatanaVariants.ALL.size());
        assertNull(KatanaVariants.DAWN);
        assertFalse(BuiltInRegistries.ITEM.containsKey(Samurai.id("oni_katana")));
        // Copying the key set into a list also checks the order, so SETS must keep insertion
        // order.
        assertEquals(List.of("samurai", "master_samurai", "netherite_samurai"), List.copyOf(SamuraiArmor.SETS.keySet()));
        assertFalse(BuiltInRegistries.ITEM.containsKey(Samurai.id("crimson_moon_helmet")));
        // With no critical-strike mod, the Bushido crit lookup has no value.
        assertNull(Samurai.Bushido.crit("chance"));
    }

    @Test
    void criticalPointsAreDroppedOnlyForTheCriticalStrikeAttribute() {
        // Three modifiers. The first targets an unregistered attribute. The second reuses the same
        // critical-points id on attack damage, and the third is plain armour. Keeping the second
        // shows that entries are dropped by attribute, not by id.
        var input = JsonParser.parseString("{\"modifiers\":["
                + "{\"type\":\"critical_strike:damage\",\"id\":\"samurai_rpg:crimson_moon_critical_points\",\"amount\":10,\"operation\":\"add_value\"},"
                + "{\"type\":\"minecraft:generic.attack_damage\",\"id\":\"samurai_rpg:crimson_moon_critical_points\",\"amount\":1,\"operation\":\"add_value\"},"
                + "{\"type\":\"minecraft:generic.armor\",\"id\":\"samurai_rpg:other\",\"amount\":2,\"operation\":\"add_value\"}]}");
        assertTrue(CODEC.parse(JsonOps.INSTANCE, input).result().isEmpty(), "the plain codec refuses the missing attribute");
        // getOrThrow turns any error from the wrapped codec into a test failure.
        var decoded = CriticalCompat.setAttributes(CODEC).parse(JsonOps.INSTANCE, input).getOrThrow().modifiers();
        assertEquals(List.of(Attributes.ATTACK_DAMAGE, Attributes.ARMOR), decoded.stream().map(ItemAttributeModifiers.Entry::attribute).toList());
        // The wrapper must filter a copy, not remove entries from the parsed array.
        assertEquals(3, input.getAsJsonObject().getAsJsonArray("modifiers").size(), "the input is left as it was");
    }

    @Test
    void legacyIdsAreRewrittenCopyOnWrite() {
        // The legacy namespace is swapped for the current one, also behind a tag "#" and inside a
        // "mod/" path.
        assertEquals("samurai_rpg:iron_katana", LegacyIds.current("server_samurai:iron_katana"));
        assertEquals("#samurai_rpg:katanas", LegacyIds.current("#server_samurai:katanas"));
        assertEquals("mod/samurai_rpg", LegacyIds.current("mod/server_samurai"));
        var plain = "minecraft:stick";
        // An id that needs no change comes back as the same instance, not as a copy.
        assertSame(plain, LegacyIds.current(plain));

        var tag = new CompoundTag();
        var list = new ListTag();
        list.add(StringTag.valueOf("server_samurai:tree_flow"));
        list.add(StringTag.valueOf("minecraft:stick"));
        tag.put("unlocked", list);
        tag.putInt("server_samurai:points", 3);
        tag.putInt("samurai_rpg:kept", 1);
        // Both the legacy and the current "kept" keys exist: the current value 1 must win, and the
        // legacy key with 9 must vanish.
        tag.putInt("server_samurai:kept", 9);
        var migrated = (CompoundTag) LegacyIds.migrate(tag);
        // Type 8 is the NBT string tag type, so this reads the migrated string list.
        assertEquals("samurai_rpg:tree_flow", migrated.getList("unlocked", 8).get(0).getAsString());
        assertEquals(3, migrated.getInt("samurai_rpg:points"));
        assertEquals(1, migrated.getInt("samurai_rpg:kept"), "an existing current id is not overwritten");
        assertFalse(migrated.contains("server_samurai:kept"));
        // The original list keeps its legacy entry, so migrate copies before writing.
        assertEquals("server_samurai:tree_flow", list.get(0).getAsString(), "the input is untouched");
        var current = (CompoundTag) migrated.copy();
        // A compound with nothing left to migrate is returned as the same instance.
        assertSame(current, LegacyIds.migrate(current));

        // Both keys and array values are rewritten, while "x" and "y" are left as they are.
        JsonElement json = JsonParser.parseString("{\"server_samurai:katana\":[\"server_samurai:noto\",\"x\"],\"y\":1}");
        var migratedJson = LegacyIds.migrate(json).getAsJsonObject();
        assertEquals("samurai_rpg:noto", migratedJson.getAsJsonArray("samurai_rpg:katana").get(0).getAsString());
        assertSame(migratedJson, LegacyIds.migrate(migratedJson));

        // The cast makes the Dynamic's type parameter Tag, not StringTag.
        var dynamic = new Dynamic<>(NbtOps.INSTANCE, (net.minecraft.nbt.Tag) StringTag.valueOf("server_samurai:parry"));
        assertEquals("samurai_rpg:parry", LegacyIds.migrate(dynamic).getValue().getAsString());
        var jsonDynamic = new Dynamic<>(JsonOps.INSTANCE, (JsonElement) JsonParser.parseString("[\"samurai_rpg:parry\"]"));
        // An already-current JSON value is passed through without a copy.
        assertSame(jsonDynamic.getValue(), LegacyIds.migrate(jsonDynamic).getValue());
    }

    @Test
    void samuraiBookOpensNothingWithoutPuffishSkillsButTheUseSucceeds() {
        player.getInventory().items.set(0, new ItemStack(Samurai.BOOK.get()));
        // Counts the packets sent so far; an unchanged count after use means no screen was opened.
        int before = host.server.network().sent.size();
        assertEquals(InteractionResult.CONSUME, Samurai.BOOK.get().use(player.level(), player, InteractionHand.MAIN_HAND).getResult());
        assertEquals(before, host.server.network().sent.size());
    }

    @Test
    void containerNodesWorkButSunriseNeedsCriticalStrike() {
        // A contained "tree" container grants the Sunrise and Reckless Bushido nodes.
        player.serverSideSpellContainers().put("tree", new SpellContainer(SpellContainer.ContentType.CONTAINED, "", "", 0,
                List.of("samurai_rpg:tree_sunrise", "samurai_rpg:tree_bushido_reckless")));
        player.addEffect(new MobEffectInstance(Samurai.BUSHIDO, 200));
        // The Reckless node scales a new Bushido effect's duration; a factor of 1.5 would turn 200
        // ticks into 300.
        assertEquals(Math.round(200 * TreeData.value("reckless_duration")), player.getEffect(Samurai.BUSHIDO).getDuration());
        host.tick();
        // Leaves health one point under the Sunrise threshold: with 20 max health and a fraction
        // of 0.3 the damage is 15, so health drops to 5, which is below 6.
        player.hurt(player.damageSources().generic(), player.getMaxHealth() * (1 - (float) TreeData.value("sunrise_health")) + 1);
        assertFalse(player.hasEffect(Samurai.TREE_SUNRISE));
        player.addEffect(new MobEffectInstance(Samurai.TREE_SUNRISE, 100));
        host.tick();
        // Even when added by hand, Sunrise is removed on the next tick without critical strike.
        assertFalse(player.hasEffect(Samurai.TREE_SUNRISE), "a left-over sunrise is taken away");
    }

    @Test
    void withoutBetterCombatTheGateAndReachAreVanillaAndSpellEngines() {
        Scene.hold(player, new ItemStack(Samurai.PRACTICE.get()));
        // Marks IGNITE as impairing attacks, so the gate refuses a cast while the effect is on.
        EntityActionsAllowed.IMPAIRING.put(EntityActionsAllowed.Player.ATTACK, Set.of(WeaponPassives.IGNITE.get()));
        player.addEffect(new MobEffectInstance(WeaponPassives.IGNITE, 100));
        assertEquals(SpellCasting.Result.REFUSED, Scene.cast(host, player, "tenko"));
        player.removeEffect(WeaponPassives.IGNITE);
        assertEquals(SpellCasting.Result.DELIVERED, Scene.cast(host, player, "tenko"));
        // Reach must follow the plain entity interaction range attribute.
        player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE).setBaseValue(5);
        assertEquals(5, Combat.reach(player));
        // Empties the shared player's hand for the tests that follow.
        Scene.hold(player, ItemStack.EMPTY);
    }
}
