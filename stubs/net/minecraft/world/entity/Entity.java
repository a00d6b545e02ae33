// Stand-in for Minecraft's Entity (the game cannot be had here): a player is one plain Entity.
package net.minecraft.world.entity;

public class Entity {
}
