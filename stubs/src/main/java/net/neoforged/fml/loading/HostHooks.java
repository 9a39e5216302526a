// Host part of the stand-ins: where the host starts the other mods' stand-ins, as the real game loads those mods.
package net.neoforged.fml.loading;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;
import net.puffish.skillsmod.SkillsMod;
import net.skill_tree_rpgs.SkillTreeRpgs;
import net.spell_engine.SpellEngineHost;
import net.spell_engine.internals.casting.SpellCasting;

final class HostHooks {
    /** Before any mod is constructed. */
    static void bootstrap() {
        SpellEngineHost.bootstrap();
    }

    /** When the server exists, before its first data pack load. */
    static void serverStarting(MinecraftServer server) {
        SpellEngineHost.register(server);
        if (ModList.get().isLoaded("puffish_skills")) SkillsMod.start(server);
        if (ModList.get().isLoaded("skill_tree_rpgs")) SkillTreeRpgs.init();
    }

    /** After each server tick. */
    static void serverTicked(MinecraftServer server) {
        server.getPlayerList().getPlayers().forEach(SpellCasting::tick);
    }
}
