// Stand-in for Better Combat's combo state: the 1-based step of the current attack.
package net.bettercombat.api;

public record ComboState(int current) {}
