// Stand-in for Forge 43 (net.minecraftforge), a plain stand-in written for this project.
package net.minecraftforge.api.distmarker;

/** The physical side the game runs on. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
