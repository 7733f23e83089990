// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
