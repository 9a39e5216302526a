// Stand-in for Minecraft's client: one player's client attached to the integrated server. It receives that player's
// payloads (handlers run their enqueued work on the next client tick), keeps a client copy of the player's level
// (its living entities, by id, with their position, rotation, health, attributes, effects, hands and cast), ticks
// the particles and posts the client tick, and renders particles and each player's held items.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.spell_engine.client.animation.AnimatablePlayer;
import net.spell_engine.client.casting.ClientCastController;
import net.spell_engine.utils.AnimationHelper;

import com.mojang.blaze3d.vertex.PoseStack;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final Options options = new Options();
    /** Spell Engine's cast controller of the local player. */
    public ClientCastController castController;
    public boolean paused;
    private Entity cameraEntity;
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    /** The player model's arms: the hands sit 5 pixels either side and 2 below the shoulders' pivot. */
    private final ArmedModel arms = (arm, pose) -> pose.translate(arm == HumanoidArm.LEFT ? 5 / 16F : -5 / 16F, 2 / 16F, 0);
    private final ItemInHandLayer handLayer = new ItemInHandLayer(arms, new ItemInHandRenderer(itemRenderer));
    private final Queue<Runnable> work = new ArrayDeque<>();
    private MinecraftServer server;
    private ServerPlayer local;
    private ServerLevel shown;
    private int animationsSeen;

    public static Minecraft getInstance() { return INSTANCE; }

    public Entity getCameraEntity() { return cameraEntity; }
    public void setCameraEntity(Entity entity) { cameraEntity = entity; }
    public boolean isPaused() { return paused; }
    public ModelManager getModelManager() { return modelManager; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public MinecraftServer getSingleplayerServer() { return server; }

    /** Attaches this client to the server as the given player's connection, and shows that player's level. */
    public static void start(MinecraftServer server, ServerPlayer localPlayer) {
        var client = INSTANCE;
        client.server = server;
        client.local = localPlayer;
        client.work.clear();
        client.animationsSeen = AnimationHelper.SENT.size();
        client.show(localPlayer.serverLevel());
        IPayloadContext context = new IPayloadContext() {
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) { client.work.add(task); return CompletableFuture.completedFuture(null); }
        };
        server.network().attach(localPlayer.getUUID(), sent -> sent.deliver(server.registryAccess(), context));
    }

    /** A fresh client level for the server level, with the local player in it; the old level's particles go. */
    private void show(ServerLevel source) {
        shown = source;
        particleEngine.clearParticles();
        level = new ClientLevel(source);
        player = new LocalPlayer(level);
        player.setId(local.getId());
        player.setUUID(local.getUUID());
        level.addFreshEntity(player);
        cameraEntity = player;
        castController = new ClientCastController(player);
    }

    public void tick() {
        if (local == null) return;
        // Entities are copied straight from the server level each tick. Vanilla's client learns of
        // them only from packets.
        mirror();
        for (Runnable task; (task = work.poll()) != null; ) task.run();
        // Animations the server sent to this player about others play on their client players.
        for (; animationsSeen < AnimationHelper.SENT.size(); animationsSeen++) {
            var sent = AnimationHelper.SENT.get(animationsSeen);
            if (sent.trackers().contains(local) && level.getEntity(sent.player().getId()) instanceof AnimatablePlayer animated)
                animated.playSpellAnimation(sent.type(), sent.animation(), sent.speed());
        }
        castController.tick();
        if (!paused) particleEngine.tick();
        // Only Post is fired here. NeoForge also fires ClientTickEvent.Pre before the tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Copies the server level's living entities; a dimension change swaps the client level. */
    private void mirror() {
        if (local.serverLevel() != shown) show(local.serverLevel());
        level.setGameTime(shown.getGameTime());
        for (var entity : shown.getAllEntities()) {
            if (!(entity instanceof LivingEntity from) || from.isRemoved()) continue;
            var to = level.getEntity(from.getId()) instanceof LivingEntity known ? known : null;
            if (to == null) {
                to = from instanceof Player ? new AbstractClientPlayer(level) : from instanceof ArmorStand ? new ArmorStand(level)
                        : new Mob(level, from.getBbWidth(), from.getBbHeight());
                to.setId(from.getId());
                to.setUUID(from.getUUID());
                level.addFreshEntity(to);
            }
            copy(from, to);
        }
        for (var entity : level.getAllEntities())
            if (entity != player && (shown.getEntity(entity.getId()) == null || shown.getEntity(entity.getId()).isRemoved())) level.removeEntity(entity);
    }

    private static void copy(LivingEntity from, LivingEntity to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.xo = from.xo;
        to.yo = from.yo;
        to.zo = from.zo;
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.yRotO = from.yRotO;
        to.xRotO = from.xRotO;
        to.tickCount = from.tickCount;
        for (var effect : List.copyOf(to.getActiveEffects())) if (!from.hasEffect(effect.getEffect())) to.removeEffect(effect.getEffect());
        for (var effect : from.getActiveEffects()) if (!to.hasEffect(effect.getEffect())) to.addEffect(new MobEffectInstance(effect));
        // Every attribute is copied. Vanilla syncs only those marked client-syncable.
        for (var attribute : BuiltInRegistries.ATTRIBUTE.holders()) {
            var source = from.getAttribute(attribute);
            var target = to.getAttribute(attribute);
            if (source == null || target == null) continue;
            target.setBaseValue(source.getBaseValue());
            for (var modifier : target.getModifiers()) target.removeModifier(modifier.id());
            for (var modifier : source.getModifiers()) target.addTransientModifier(modifier);
        }
        to.setHealth(from.getHealth());
        // Only the hands are copied, not armor, which vanilla also sends to clients.
        to.setItemSlot(EquipmentSlot.MAINHAND, from.getMainHandItem().copy());
        to.setItemSlot(EquipmentSlot.OFFHAND, from.getItemBySlot(EquipmentSlot.OFFHAND).copy());
        if (from instanceof Player source && to instanceof Player target) {
            target.setSpectator(source.isSpectator());
            // Spell Engine syncs each player's own spell containers (tree passives included) to the client.
            target.serverSideSpellContainers().clear();
            target.serverSideSpellContainers().putAll(source.serverSideSpellContainers());
            target.setSpellCastProcess(source.getSpellCastProcess());
        }
    }

    /** Draws the particles seen from the camera entity's eyes, then the held items of every player shown in third person. */
    public void render(float partial) {
        if (level == null || cameraEntity == null) return;
        // The camera stays at the eyes even in third person. Vanilla moves it back from the
        // player.
        particleEngine.render(new Camera(cameraEntity.getPosition(partial).add(0, cameraEntity.getEyeHeight(), 0)), partial);
        for (var shownPlayer : level.players()) {
            if (shownPlayer == cameraEntity && options.getCameraType().isFirstPerson()) continue;
            // Always full brightness here. Vanilla passes the light at the player's position.
            handLayer.render(new PoseStack(), new MultiBufferSource() {}, 0xF000F0, shownPlayer);
        }
    }
}
