// Stand-in for FML's lifecycle events whose enqueued work runs on the main thread afterwards.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /**
     * The returned future is already complete before the task runs; FML's completes only after the
     * work has run.
     */
    public CompletableFuture<Void> enqueueWork(Runnable task) { work.add(task); return CompletableFuture.completedFuture(null); }
    /** Called by the loader once every listener has run. */
    public void runEnqueuedWork() { work.forEach(Runnable::run); work.clear(); }
}
