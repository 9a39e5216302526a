// Stand-in for Minecraft's creative tab: the generator that fills it.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;

public final class CreativeModeTab {
    private final DisplayItemsGenerator generator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(DisplayItemsGenerator generator) { this.generator = generator; }

    public static Builder builder() { return new Builder(); }
    public List<ItemStack> getDisplayItems() { return displayItems; }

    /** Refills the tab from its generator; the host then posts the contents event for it. */
    public void buildContents(ItemDisplayParameters parameters) {
        displayItems.clear();
        // Stacks go straight into the list, duplicates included; Minecraft's builder throws when
        // the same stack is added twice.
        generator.accept(parameters, displayItems::add);
    }

    public record ItemDisplayParameters(HolderLookup.Provider holders) {}

    public interface Output {
        void accept(ItemStack stack);
        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static final class Builder {
        private DisplayItemsGenerator generator = (parameters, output) -> {};
        /**
         * Here the title and the icon discard their argument, while Minecraft's builder keeps both
         * for the tab.
         */
        public Builder title(Component value) { return this; }
        public Builder icon(Supplier<ItemStack> value) { return this; }
        public Builder displayItems(DisplayItemsGenerator value) { generator = value; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(generator); }
    }
}
