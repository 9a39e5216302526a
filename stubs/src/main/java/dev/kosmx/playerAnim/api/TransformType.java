// Stand-in for Player Animator's transform channels.
package dev.kosmx.playerAnim.api;

public enum TransformType { POSITION, ROTATION }
