/*
 * Plays a timed scene between fights: dark bars grow from the top and bottom, an image slides in
 * from one side while a story line types out, the screen waits for a key, and then the bars shrink
 * and the screen removes itself. The field phase drives this; onCallback advances it on each timer
 * tick, and onCommand lets key presses skip ahead. loadStage reads the current stage row of
 * levelTable into headline, image and imageMode, which paint and onCallback then use. When the
 * ending is dismissed, finished is set and the bars close fully to show a final text.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays a transition screen between stages.
 */
public final class TransitionScreen extends Widget
{
	// Level data.
	// Per level: { stage count }, then per stage { text id, image file name id, image mode }:
	// 0-13 training intros, 14-20 story fight intros, 21-27 outros after a win, 27 the ending.
	private final static short[][][] levelTable
			= {
				{ { 1 }, { 610, 620, 0 } }, // 0
				{ { 1 }, { 610, 620, 0 } }, // 1
				{ { 1 }, { 610, 620, 0 } }, // 2
				{ { 1 }, { 610, 620, 0 } }, // 3
				{ { 1 }, { 610, 620, 0 } }, // 4
				{ { 1 }, { 610, 620, 0 } }, // 5
				{ { 1 }, { 610, 620, 0 } }, // 6
				{ { 1 }, { 610, 620, 0 } }, // 7
				{ { 1 }, { 610, 620, 0 } }, // 8
				{ { 1 }, { 610, 620, 0 } }, // 9
				{ { 1 }, { 610, 620, 0 } }, // 10
				{ { 1 }, { 610, 620, 0 } }, // 11
				{ { 1 }, { 610, 620, 0 } }, // 12
				{ { 1 }, { 610, 620, 0 } }, // 13
				{ { 1 }, { 611, 620, 1 } }, // 14
				{ { 1 }, { 611, 620, 1 } }, // 15
				{ { 1 }, { 611, 620, 1 } }, // 16
				{ { 1 }, { 611, 620, 1 } }, // 17
				{ { 1 }, { 611, 620, 1 } }, // 18
				{ { 1 }, { 611, 620, 1 } }, // 19
				{ { 1 }, { 611, 620, 1 } }, // 20
				{ { 1 }, { 612, 620, 0 } }, // 21
				{ { 1 }, { 612, 620, 0 } }, // 22
				{ { 1 }, { 612, 620, 0 } }, // 23
				{ { 1 }, { 612, 620, 0 } }, // 24
				{ { 1 }, { 612, 620, 0 } }, // 25
				{ { 1 }, { 612, 620, 0 } }, // 26
				{ { 1 }, { 613, 620, 0 } }, // 27
			};
	
	public int levelIndex;
	
	public int barHeight;
	
	// Stage count.
	public int maxStage;
	/**
	 * Starts at 1 because element 0 of each levelTable row holds the stage count.
	 */
	public int stage;
	
	public String headline;
	public String displayedText;
	public int textLength;
	/**
	 * paint shows this many headline characters; it grows by two per frame in phase 3 up to
	 * textLength.
	 */
	public int visibleChars;
	public Image image;
	public int imageMode;
	public int imageX;
	/**
	 * Set by loadStage to image width plus 3. In mode 0 the left edge is imageX minus width, so
	 * the image ends 3 pixels in from the left; otherwise it is drawn at 176 minus imageX and
	 * enters from the right.
	 */
	public int imageTargetX;
	
	/**
	 * Phases: 0 waits one second, 1 grows the bars, 2 pauses then loads, 3 reveals, 4 waits for a
	 * key, and 5 shrinks the bars and tears down.
	 */
	public int phase;
	public int phaseTimer;
	public boolean isEnding;
	public boolean finished;
	public Widget textBox;
	
	public TransitionScreen(int levelIndex, Widget parent)
	{
		super(parent, 0, 0, 0, 176, 208, 0);
		
		this.levelIndex = levelIndex;
		
		// Write the basic properties.
		maxStage = levelTable[this.levelIndex][0][0];
		stage = 1;
		phase = 0;
		phaseTimer = 0;
		barHeight = 0;
		isEnding = false;
		
		if (levelIndex == 27)
		{
			this.isEnding = true;
		}
		
		// Receive timer updates.
		GameCanvas.addCallback(this, 40);
		
		// The constructor registers and activates the screen itself, so callers only need to
		// create it.
		Widget.activeWidgets.addElement(this);
		
		activate();
	}
	
	public final int onCommand(int event, int keyCode, int rawKeyCode)
	{
		switch (event)
		{
		// Back and event 273 take the same route as a 265 command with key 101, which is the skip
		// path.
		case 517: // backPressed
		case 273:
			return onCommand(265, 101, 0);
			
		case 275:
			Rocky.musicPlaying = false;
			
			if (finished && Rocky.musicOn)
			{
				FrontEndScreen.startMusic();
			}
			
			break;
			
		case 265:
		{
			switch (keyCode)
			{
			// Skipping the ending does not close the screen: it restarts at phase 1 as finished,
			// so the bars grow to full height and phase 2 shows the final text.
			case 101:
				if (isEnding)
				{
					isEnding = false;
					finished = true;
					phase = 1;
					phaseTimer = 0;
					stage = maxStage;
					if (textBox != null) textBox.setText("");
					image = null;
					System.gc();
					
					if (Rocky.musicOn)
					{
						FrontEndScreen.startMusic();
					}
					
					return 1;
				}
				
				image = null;
				System.gc();
				
				if (textBox != null) textBox.setText("");
				phase = 5;
			}
		}
			
			return 1;
			
		case 514:
		{
			switch (keyCode)
			{
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
			case Canvas.KEY_STAR:
			case Canvas.KEY_POUND:
			case Canvas.LEFT:
			case Canvas.UP:
			case Canvas.RIGHT:
			case Canvas.DOWN:
				// Once finished, digit and direction keys are swallowed; otherwise they fall
				// through and act like FIRE. All other keys are ignored.
				if (finished)
				{
					return 1;
				}
				
			case Canvas.FIRE:
				break;
				
			default:
				return 1;
			}
			
			// A press during the reveal completes it at once. A press in phase 4 loads the next
			// stage; after the last stage it starts teardown, or for the ending it shows the final
			// text.
			if (phase == 3 && !finished)
			{
				imageX = imageTargetX;
				visibleChars = textLength;
				phase = 4;
				phaseTimer = 0;
				
				parent.repaint();
			}
			else if (phase == 4)
			{
				stage++;
				if (stage <= maxStage)
				{
					displayedText = "";
					phase = 3;
					loadStage();
					phaseTimer = 0;
				}
				else
				{
					if (isEnding)
					{
						isEnding = false;
						finished = true;
						phase = 1;
						phaseTimer = 0;
						textBox.setText("");
						image = null;
						System.gc();
						
						if (Rocky.musicOn)
						{
							FrontEndScreen.startMusic();
						}
						
						break;
					}
					
					image = null;
					System.gc();
					
					if (textBox != null)
					{
						textBox.setText("");
					}
					
					phase = 5;
				}
			}
		}
			
		break;
		}

		return 1;
	}
	
	public final void paint(Graphics g)
	{
		g.setClip(0, 0, 176, 208);
		if (finished && phase == 4)
		{
			// Solid color.
			g.setColor(0x1F1F1F);
			g.fillRect(0, 0, 176, 208);
			return;
		}
		
		// Background.
		if (Rocky.fight == null)
		{
			g.setColor(0xFF);
			g.fillRect(0, 0, 176, 208);
		}
		
		g.setColor(0x1F1F1F);
		
		// Bars.
		g.fillRect(0, 0, 176, barHeight);
		g.fillRect(0, 208 - barHeight, 176, barHeight);
		
		// Image.
		if (image != null)
		{
			final int imageWidth = image.getWidth();
			final int x = imageMode == 0 ? imageX
					- imageWidth : 176 - imageX;
					
			if (imageMode != 0)
			{
				DirectGraphics dg = DirectUtils.getDirectGraphics(g);
				dg.drawImage(image, x, 74, 0, DirectGraphics.FLIP_HORIZONTAL);
			}
			else
			{
				g.drawImage(image, x, 74, 0);
			}
			
			if (textBox != null && !finished)
			{
				displayedText = headline.substring(0, visibleChars);
				textBox.setText(displayedText);
			}
			
			displayedText = headline.substring(0, visibleChars);
			if (textBox != null) textBox.setText(displayedText);
		}
		
		// Blinking down arrow.
		if (phase == 4 && phaseTimer <= 500)
		{
			g.setColor(0xFFFFFF);
			g.fillRect(85, 204, 5, 1);
			g.fillRect(86, 205, 3, 1);
			g.fillRect(87, 206, 1, 1);
		}
	}
	
	public final void onCallback(int time, int interval)
	{
		// When finished, 105 makes the two bars cover more than the 208-pixel height.
		int finalBandHeight = 66;
		if (finished) finalBandHeight = 105;
		
		switch (phase)
		{
		case 0:
			phaseTimer += time;
			
			if (phaseTimer > 1000)
			{
				phase++;
				phaseTimer = 0;
			}
			parent.repaint();
			return;
			
		case 1: // Scrolling down the bars.
		{
			// The bars grow by 8 per tick. For example, they reach 66 on the ninth tick, when 72
			// is clamped back.
			if (barHeight < finalBandHeight)
				barHeight += 8;
				
			if (barHeight >= finalBandHeight)
			{
				barHeight = finalBandHeight;
				phase++;
			}
			
			parent.repaint();
		}
			
			return;
		case 2:
			phaseTimer += time;
			
			if (phaseTimer > 500)
			{
				if (!finished)
				{
					loadStage();
					phase++;
				}
				else
				{
					showFinalText();
					phase = 4;
				}
				
				phaseTimer = 0;
			}
			
			return;
		case 3:
			if (imageX < imageTargetX)
			{
				imageX += 10;
			}
			
			if (imageX > imageTargetX)
			{
				imageX = imageTargetX;
			}
			
			visibleChars += 2; // Two letters per frame.
			
			if (visibleChars >= textLength)
			{
				visibleChars = textLength;
			}
			
			if ((imageX == imageTargetX) && (visibleChars == textLength))
			{
				phase++;
				phaseTimer = 0;
			}
			
			parent.repaint();
			
			return;
		case 4:
			{
				if (finished) return;
				
				phaseTimer += time;
				
				if (phaseTimer >= 1000)
				{
					phaseTimer = 0;
				}
			}
			
			parent.repaint();
			return;
		case 5: // End scene.
		{
			// A finished screen skips the shrinking and tears down at once.
			if (barHeight > 0 && !finished) barHeight -= 8;
			
			if (barHeight > 0 && !finished)
			{
				parent.repaint();
			}
			else
			{
				destroy();
				Rocky.transition = null;
				System.gc();
				
				// If fightResult is 0, 1 or 2, it becomes 4 and the fight is finished; any other
				// value just unpauses the fight.
				if (Rocky.fight != null)
				{
					if (Rocky.fightResult != 1 && Rocky.fightResult != 0
						&& Rocky.fightResult != 2)
					{
						Rocky.fight.setPaused(false);
					}
					else
					{
						Rocky.fightResult = 4;
						
						Rocky.fight.onFightFinished(true);
					}
				}
			}
		}
		}
	}
	
	private void loadStage()
	{
		// Elements of the stage row: 0 is the text string id, 1 is the image name string id, 2 is
		// the image mode.
		headline = Rocky.strings.get(levelTable[levelIndex][stage][0]); // Story text.
		textLength = headline.length();
		visibleChars = 0;
		
		image = null;
		System.gc();
		
		// The text box is created once and then reused, and it is cleared for each new stage.
		if (textBox == null) textBox = new Widget(this, 100, 0, 142, 172, 66, 18, 0xFFFFFF, 0xFF00FF, "");
		else textBox.setText("");
		
		imageMode = levelTable[levelIndex][stage][2];
		image = Rocky.loadImage(Rocky.strings // Image file name.
			.get(levelTable[levelIndex][stage][1]));
			
		// Starting at 0 places the image fully off-screen: at minus its width in mode 0, or at 176
		// otherwise.
		imageX = 0;
		imageTargetX = image.getWidth() + 3;
	}
	
	private void showFinalText()
	{
		if (textBox != null) textBox.setText("");
		// The final text widget covers nearly the whole screen and is not kept in textBox, so
		// later setText calls leave it alone.
		new Widget(this, 100, 2, 2, 172, 204, 4, 0xFFFFFF, 0xFF00FF, Rocky.strings.get(599));
	}
}
