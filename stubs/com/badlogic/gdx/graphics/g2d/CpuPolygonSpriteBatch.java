/*
 * Stand-in for a sprite batch that libGDX does not ship: the game's shared batch, which draws both
 * sprites and the raw vertex arrays of the board highlights. libGDX's PolygonSpriteBatch does that.
 */
package com.badlogic.gdx.graphics.g2d;

public class CpuPolygonSpriteBatch extends PolygonSpriteBatch {
}
