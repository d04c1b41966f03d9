// Stand-in for the Nokia UI API's FullCanvas (not served by any registry):
// a full-screen MIDP 2.0 Canvas, so the soft keys reach keyPressed as -6 (left) and -7 (right).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas() { setFullScreenMode( true ); }
}
