// Stand-in for NeoForge's mod loading and the game's start: reads neoforge.mods.toml, constructs the @Mod class with
// the mod bus and a ModContainer, registers @EventBusSubscriber classes, fires the registry, payload, setup, client,
// pack, reload and creative tab events, then runs an integrated server (and, when asked, a client) tick by tick.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ClasspathResources;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container;
    public final MinecraftServer server;
    public final boolean client;

    /** Starts the host with the given other mods present; with a client, client-only code loads too. */
    public static Host start(Set<String> otherMods, boolean client) { return new Host(otherMods, client); }

    private Host(Set<String> otherMods, boolean client) {
        this.client = client;
        var root = modRoot();
        var modId = modId(root);
        var mods = new java.util.HashSet<>(otherMods);
        mods.add(modId);
        ModList.set(mods);
        optionalMods();
        // The game's own strings and Spell Engine's, which every run has, then each mod's.
        for (var id : List.of("minecraft", "spell_engine")) Language.getInstance().load(id);
        for (var id : mods) Language.getInstance().load(id);
        container = new ModContainer(modId);
        var classes = classes(root);
        construct(classes, modId);
        for (var type : classes) subscribe(type, modId);

        // Registries in dependency order, then payloads, setup and the client events.
        for (var registry : List.of(BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.ATTRIBUTE, BuiltInRegistries.MOB_EFFECT,
                BuiltInRegistries.PARTICLE_TYPE, BuiltInRegistries.ARMOR_MATERIAL, BuiltInRegistries.ITEM, BuiltInRegistries.CREATIVE_MODE_TAB))
            modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterPayloadHandlersEvent());
        // Listeners and then the enqueued work run in turn on this one thread, while FML
        // dispatches this event to mods in parallel and runs the enqueued work afterwards on the
        // main thread.
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        if (client) {
            modBus.post(new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
            modBus.post(new ModelEvent.RegisterAdditional(Minecraft.getInstance().getModelManager()));
            modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
        }

        var resources = new ClasspathResources();
        server = new MinecraftServer(resources);
        HostHooks.serverStarting(server);
        var packs = modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA));
        for (var pack : packs.found) resources.addPack(pack.path());
        server.reloadResources();
        for (var holder : BuiltInRegistries.CREATIVE_MODE_TAB.holders()) {
            var parameters = new CreativeModeTab.ItemDisplayParameters(server.registryAccess());
            holder.value().buildContents(parameters);
            modBus.post(new BuildCreativeModeTabContentsEvent(holder.value(), holder.key(), parameters));
        }
    }

    /** Attributes, sounds and items that the optional mods bring when present. */
    private static void optionalMods() {
        BuiltInRegistries.bootstrap();
        if (ModList.get().isLoaded("critical_strike")) {
            Attributes.register("critical_strike:chance", 5);
            Attributes.register("critical_strike:damage", 50);
        }
        if (ModList.get().isLoaded("bettercombat")) {
            var id = ResourceLocation.fromNamespaceAndPath("bettercombat", "katana_slash");
            BuiltInRegistries.SOUND_EVENT.register(id, new SoundEvent(id));
        }
        HostHooks.bootstrap();
    }

    /** A player joins the integrated server; the first one is the client's own player when a client runs. */
    public ServerPlayer join(String name, boolean operator) {
        var player = new ServerPlayer(server, server.overworld(), name);
        player.setPermissionLevel(operator ? 4 : 0);
        if (client && Minecraft.getInstance().player == null) Minecraft.start(server, player);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public void tick() {
        server.tick();
        HostHooks.serverTicked(server);
        if (client) Minecraft.getInstance().tick();
    }

    public void tick(int count) { for (int i = 0; i < count; i++) tick(); }

    // Loading.

    private static Path modRoot() {
        try {
            var url = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
            if (url == null) throw new IllegalStateException("No mod on the class path");
            return Path.of(url.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static String modId(Path root) {
        try {
            for (var line : Files.readAllLines(root.resolve("META-INF/neoforge.mods.toml"))) {
                var trimmed = line.trim();
                // FML parses neoforge.mods.toml as TOML, while here only the first line starting
                // with modId is read, taking the text between its first and last double quote.
                if (trimmed.startsWith("modId")) return trimmed.substring(trimmed.indexOf('"') + 1, trimmed.lastIndexOf('"'));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        throw new IllegalStateException("No modId in neoforge.mods.toml");
    }

    /** The mod's classes, leaving out its mixin packages (mixin classes may not be loaded directly). */
    private static List<Class<?>> classes(Path root) {
        var mixinPackages = new ArrayList<String>();
        try (var files = Files.list(root)) {
            for (var file : files.filter(f -> f.toString().endsWith(".mixins.json")).toList())
                try (var reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
                    mixinPackages.add(JsonParser.parseReader(reader).getAsJsonObject().get("package").getAsString() + ".");
                }
            var found = new ArrayList<Class<?>>();
            try (var walk = Files.walk(root)) {
                for (var file : walk.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    var name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                    name = name.substring(0, name.length() - ".class".length());
                    var className = name;
                    if (mixinPackages.stream().anyMatch(className::startsWith)) continue;
                    found.add(Class.forName(name, false, Host.class.getClassLoader()));
                }
            }
            return found;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private Object construct(List<Class<?>> classes, String modId) {
        for (var type : classes) {
            var annotation = type.getAnnotation(Mod.class);
            if (annotation == null || !annotation.value().equals(modId)) continue;
            try {
                // Only a public constructor taking exactly an IEventBus and a ModContainer, in
                // that order, is found here, while NeoForge also accepts other orders and
                // constructors taking a Dist or fewer of these.
                return type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Failed to construct " + type, exception);
            }
        }
        throw new IllegalStateException("No @Mod class for " + modId);
    }

    private void subscribe(Class<?> type, String modId) {
        var annotation = type.getAnnotation(EventBusSubscriber.class);
        if (annotation == null || !(annotation.modid().isEmpty() || annotation.modid().equals(modId))) return;
        var dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        if (!List.of(annotation.value()).contains(dist)) return;
        (annotation.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
    }
}
