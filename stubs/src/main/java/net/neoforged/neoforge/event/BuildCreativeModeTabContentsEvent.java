// Stand-in for NeoForge's creative tab contents event.
package net.neoforged.neoforge.event;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> key;
    private final CreativeModeTab.ItemDisplayParameters parameters;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> key, CreativeModeTab.ItemDisplayParameters parameters) { this.tab = tab; this.key = key; this.parameters = parameters; }
    public ResourceKey<CreativeModeTab> getTabKey() { return key; }
    public CreativeModeTab.ItemDisplayParameters getParameters() { return parameters; }
    /**
     * Only adds to the tab's display items; NeoForge also adds to search by default.
     */
    public void accept(ItemStack stack) { tab.getDisplayItems().add(stack); }
}
