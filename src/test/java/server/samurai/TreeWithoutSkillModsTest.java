package server.samurai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Host;
import net.spell_engine.api.spell.container.SpellContainer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 4 and 18 without Puffish Skills, Skill Tree RPGs and Critical Strike: the book opens nothing, sunrise stays off. */
class TreeWithoutSkillModsTest {
    static Host host;
    static ServerPlayer player;

    @BeforeAll
    static void start() {
        host = Host.start(Set.of(), false);
        player = host.join("Samurai", true);
    }

    @Test
    void samuraiBookOpensNothingWithoutPuffishSkillsButTheUseSucceeds() {
        player.getInventory().items.set(0, new ItemStack(Samurai.BOOK.get()));
        int before = host.server.network().sent.size();
        assertEquals(InteractionResult.CONSUME, Samurai.BOOK.get().use(player.level(), player, InteractionHand.MAIN_HAND).getResult());
        assertEquals(before, host.server.network().sent.size());
    }

    @Test
    void containerNodesWorkButSunriseNeedsCriticalStrike() {
        player.serverSideSpellContainers().put("tree", new SpellContainer(SpellContainer.ContentType.CONTAINED, "", "", 0,
                List.of("samurai_rpg:tree_sunrise", "samurai_rpg:tree_bushido_reckless")));
        player.addEffect(new MobEffectInstance(Samurai.BUSHIDO, 200));
        assertEquals(Math.round(200 * TreeData.v("reckless_duration")), player.getEffect(Samurai.BUSHIDO).getDuration());
        host.tick();
        player.hurt(player.damageSources().generic(), player.getMaxHealth() * (1 - (float) TreeData.v("sunrise_health")) + 1);
        assertFalse(player.hasEffect(Samurai.TREE_SUNRISE));
        player.addEffect(new MobEffectInstance(Samurai.TREE_SUNRISE, 100));
        host.tick();
        assertFalse(player.hasEffect(Samurai.TREE_SUNRISE), "a left-over sunrise is taken away");
    }
}
