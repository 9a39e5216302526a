// Stand-in for Minecraft's profiler; the host passes an empty one.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};
}
