// The start: a singleplayer world with cheats on. Starts the host with the mod and every optional mod it works
// with, lets one operator join, runs each line read on standard input as that player's
// command, ticks the world a second after each, and prints what the mod did. A `stop` line ends it, as on a
// server console.
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.loading.Host;

public final class Singleplayer {
    static final Set<String> ALL = Set.of("bettercombat", "combat_roll", "puffish_skills", "skill_tree_rpgs",
            "critical_strike", "arsenal", "armory_rpgs");

    public static void main(String[] args) throws Exception {
        var host = Host.start(ALL, true);
        var modId = host.container.getModId();
        System.out.println("Loaded " + modId + " with " + net.neoforged.fml.ModList.get().mods());
        System.out.println("Items: " + BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(modId)).map(Object::toString).toList());
        System.out.println("Effects: " + BuiltInRegistries.MOB_EFFECT.keySet().stream().filter(id -> id.getNamespace().equals(modId)).map(Object::toString).toList());
        System.out.println("Particles: " + BuiltInRegistries.PARTICLE_TYPE.keySet().stream().filter(id -> id.getNamespace().equals(modId)).map(Object::toString).toList());
        System.out.println("Creative tabs: " + BuiltInRegistries.CREATIVE_MODE_TAB.keySet());
        var player = host.join("Player", true);
        host.tick();
        System.out.println("Player joined; payloads sent: " + names(host, 0));
        var input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            if (line.isBlank()) continue;
            if (line.trim().equals("stop")) break;
            int before = host.server.network().sent.size();
            try {
                host.server.runCommand(player, line.trim());
                System.out.println("> " + line.trim() + ": done");
            } catch (Exception exception) {
                System.out.println("> " + line.trim() + ": " + exception.getMessage());
            }
            host.tick(20);
            System.out.println("Payloads sent: " + names(host, before));
            var inventory = player.getInventory();
            for (int slot = 0; slot < inventory.getContainerSize(); slot++)
                if (!inventory.getItem(slot).isEmpty()) System.out.println("  slot " + slot + ": " + inventory.getItem(slot));
        }
    }

    static java.util.List<String> names(Host host, int from) {
        var sent = host.server.network().sent;
        return sent.subList(from, sent.size()).stream().map(packet -> packet.id().toString()).toList();
    }
}
