// Stand-in for the Nokia UI API's DirectGraphics (not served by any registry):
// draws images as they are or mirrored, through MIDP 2.0 drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectGraphics
{
	public static final int FLIP_HORIZONTAL = 8192;

	private final Graphics g;

	DirectGraphics( Graphics g ) { this.g = g; }

	public void drawImage( Image img, int x, int y, int anchor, int manipulation )
	{
		int transform = ( 0 != ( manipulation & FLIP_HORIZONTAL ) ) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
		g.drawRegion( img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, 0 == anchor ? Graphics.TOP | Graphics.LEFT : anchor );
	}
}
