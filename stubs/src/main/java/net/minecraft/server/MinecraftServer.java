// Stand-in for Minecraft's integrated server: levels, players, commands, data packs, the task queue and the tick.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResources;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.ServerNetwork;

public class MinecraftServer {
    private final RegistryAccess registries = new RegistryAccess();
    private final ServerLevel overworld, nether;
    private final PlayerList playerList = new PlayerList(this);
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final ServerNetwork network = new ServerNetwork();
    private final ClasspathResources resources;
    /** Errors of reload listeners that threw during the last reload (their old values stay). */
    public final List<Exception> reloadErrors = new ArrayList<>();
    private int tickCount;

    public MinecraftServer(ClasspathResources resources) {
        this.resources = resources;
        overworld = new ServerLevel(this);
        nether = new ServerLevel(this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
    }

    public RegistryAccess registryAccess() { return registries; }
    public ServerLevel overworld() { return overworld; }
    public ServerLevel nether() { return nether; }
    public PlayerList getPlayerList() { return playerList; }
    public ServerNetwork network() { return network; }
    public ClasspathResources resources() { return resources; }

    /** Queues the task for the start of the next tick, as a request arriving off the server thread is. */
    public void executeIfPossible(Runnable task) { tasks.add(task); }

    /** Runs every reload listener over the data packs; one that throws keeps its old values. */
    public void reloadResources() {
        var event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(registries));
        reloadErrors.clear();
        for (var listener : event.getListeners()) {
            try { listener.reload(resources); }
            catch (RuntimeException exception) { reloadErrors.add(exception); }
        }
        if (!playerList.getPlayers().isEmpty() || tickCount > 0) NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, null));
    }

    /** Runs a command as the console (no player, full permission) or as a player. */
    public int runCommand(ServerPlayer player, String command) throws CommandSyntaxException {
        var source = player == null ? new CommandSourceStack(this, null, 4) : new CommandSourceStack(this, player, player.permissionLevel());
        return commands.execute(command.startsWith("/") ? command.substring(1) : command, source);
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        tickCount++;
        // Pre fires for every player before any level ticks and Post after all of them, unlike the
        // game, where each fires inside that player's own tick.
        for (var player : List.copyOf(playerList.getPlayers())) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
        overworld.tick();
        nether.tick();
        for (var player : List.copyOf(playerList.getPlayers())) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        // Only Post is posted here, while NeoForge also posts ServerTickEvent.Pre at the start of
        // the tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
