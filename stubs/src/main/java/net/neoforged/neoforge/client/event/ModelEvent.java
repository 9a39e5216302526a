// Stand-in for NeoForge's model events.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;

public abstract class ModelEvent extends Event {
    /** Standalone models to bake besides the item and block models. */
    public static class RegisterAdditional extends ModelEvent {
        private final ModelManager models;

        public RegisterAdditional(ModelManager models) { this.models = models; }

        public void register(ModelResourceLocation model) { models.register(model); }
    }
}
