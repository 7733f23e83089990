// Stand-in for Minecraft 1.19.2 (Blaze3D), a plain stand-in written for this project.
package com.mojang.blaze3d.vertex;

/** The vertex formats the game names. */
public final class DefaultVertexFormat {
    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR");

    private DefaultVertexFormat() {}
}
