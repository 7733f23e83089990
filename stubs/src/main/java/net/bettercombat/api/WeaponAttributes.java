// Stand-in for Better Combat, a plain stand-in written for this project.
package net.bettercombat.api;

public record WeaponAttributes(double attackRange) {
}
