/*
 * Swaps the description that ShowCategoryOutPacket writes for each skill definition with one built
 * by TreeDescriptions, so clients receive the text the server produced.
 */
package server.samurai.mixin;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.puffish.skillsmod.config.skill.SkillDefinitionConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import server.samurai.TreeDescriptions;

@Pseudo
@Mixin(targets = "net.puffish.skillsmod.server.network.packets.out.ShowCategoryOutPacket", remap = false)
public abstract class TreeDescriptionMixin {
    /**
     * The redirect receives the call's receiver first, then the write method's own arguments. The
     * buffer supplies the registry access that TreeDescriptions.render needs.
     */
    @Redirect(method = "write(Lnet/minecraft/network/RegistryFriendlyByteBuf;Lnet/puffish/skillsmod/config/skill/SkillDefinitionConfig;)V",
        at = @At(value = "INVOKE", target = "Lnet/puffish/skillsmod/config/skill/SkillDefinitionConfig;description()Lnet/minecraft/network/chat/Component;"))
    private Component samurai$description(SkillDefinitionConfig skill, RegistryFriendlyByteBuf buf,
                                          SkillDefinitionConfig owner) {
        // Every definition written passes through here, not only samurai ones, so render has to
        // handle any skill definition.
        return TreeDescriptions.render(skill, buf.registryAccess());
    }
}
