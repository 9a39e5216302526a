/*
 * Wraps an item attribute modifier codec so that saved item data still decodes when the
 * critical_strike mod is not loaded. Decoding removes one modifier entry and then delegates, while
 * encoding passes through unchanged.
 */
package server.samurai;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;

import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.fml.ModList;

public final class CriticalCompat {
    public static boolean available() {
        // Checked on each decode through the mod list instead of being cached.
        return ModList.get().isLoaded("critical_strike");
    }

    public static Codec<ItemAttributeModifiers> setAttributes(Codec<ItemAttributeModifiers> original) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<ItemAttributeModifiers, T>> decode(DynamicOps<T> ops, T input) {
                if (!available()) {
                    // Without critical_strike, drop the critical points modifier that refers to its attributes
                    Dynamic<T> dynamic = new Dynamic<>(ops, input);
                    // Runs only when a "modifiers" field exists. An entry is dropped only when
                    // both its id matches and its type starts with critical_strike:, and a missing
                    // id or type reads as "", so such entries are kept.
                    if (dynamic.get("modifiers").result().isPresent()) input = dynamic.update("modifiers",
                            modifiers -> modifiers.createList(modifiers.asStream().filter(modifier ->
                                    !modifier.get("id").asString("").equals("samurai_rpg:crimson_moon_critical_points")
                                            || !modifier.get("type").asString("").startsWith("critical_strike:")))
                            ).getValue();
                }
                return original.decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(ItemAttributeModifiers value, DynamicOps<T> ops, T prefix) {
                // Encoding is untouched, so with the mod loaded the entry round-trips as stored.
                return original.encode(value, ops, prefix);
            }
        };
    }
}
