import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextEditor extends Widget
{
	// Multitap rows of the keys '0' to '9', each ended by '\0'.
	private static final char[][] keyChars = { "0\0".toCharArray(), "1\0".toCharArray(), "ABC2\0".toCharArray(),
		"DEF3\0".toCharArray(), "GHI4\0".toCharArray(), "JKL5\0".toCharArray(), "MNO6\0".toCharArray(),
		"PQRS7\0".toCharArray(), "TUV8\0".toCharArray(), "WXYZ9\0".toCharArray() };

	private int maxLength; // The maximum text length allowed in this text editor.

	private int caretPos;
	private int firstVisibleChar; // in single line mode.
	private boolean pendingKey;
	private int lineIndex;
	
	private int lastKey;
	private long lastKeyTime;
	private int keyRepeat;

	public BitmapFont textFont;

	public static int caretColor = 0;

	public TextEditor(Widget w, int id, int _x,
			int _y, int _w, int _h, int flags, int _fontId,
			int _textColor, int length)
	{
		super();

		fontId = _fontId;
		textColor = _textColor;
		font = Widget.getFont(fontId, (0x0800 == (2048 & flags)));
		textFont = font;

		this.flags = flags;

		// Create an array of line startup/length pairs.
		// lineInfo[n*2] is the beginning of line n.
		// lineInfo[n*2+1] is the length of line n.
		lineCount = _h / textFont.cellHeight;
		if (lineCount <= 0) lineCount = 1;

		lineInfo = new int[4 + (2 * lineCount)];

		maxLength = length;

		if (maxLength <= 0)
		{
			maxLength = (_w / textFont.charWidth('W')) - 1;
		}

		// If maxLength 'W' characters don't fit on a single line,
		// then enable scrolling automatically.
		if (1 == lineCount && (maxLength * textFont.charWidth('W')) > _w)
		{
			this.flags |= 0x0004; // STREDIT_SCROLL;
		}

		caretPos = 0;
		firstVisibleChar = 0;
		pendingKey = false;
		lineIndex = 0;

		areaWidth = _w;

		// Init common elements.
		init(w, id, _x, _y, areaWidth, _h, flags | 0x0002);

		this.flags &= ~0x0001; // Clear STR_MEASURE.

		numLines = 0;

		text = "";

		focusable = true;
	}

	public final void paint(Graphics g)
	{
		super.paint(g);

		if (0x2000 == (flags & 0x2000))
			drawCaret(g);
	}

	public final int onCommand(int event, int unicode, final int code)
	{
		switch (event)
		{
		case 513:
		{
			long currentTime;

			GameCanvas.removeCallback(this);

			switch (unicode)
			{
			case Canvas.FIRE:
			{
				pendingKey = false;

				if (null != parent && lineCount <= 1
						&& text.length() > 0)
				{
					parent.onCommand(265, widgetId, 0);
				}
			}
				return 1;

			case Canvas.LEFT:
			{
				pendingKey = false;

				if (0 != caretPos)
					--caretPos;
			}
				break;

			case Canvas.DOWN:
			{
				pendingKey = false;

				if (lineCount <= 1
						|| lineIndex + 1 >= lineCount
						|| 0 == lineInfo[(lineIndex + 1) * 2
								+ 1])
				{
					return 0;
				}

				// QuickDraw: Jump to a more or less similar position on the
				// next line.
				caretPos += lineInfo[(lineIndex + 1) * 2]
						- lineInfo[lineIndex * 2];

				final int endSlot = lineInfo[(lineIndex + 1) * 2]
						+ lineInfo[(lineIndex + 1) * 2 + 1];
				if (caretPos > endSlot)
				{
					caretPos = endSlot;
				}
			}
				break;

			case Canvas.UP:
			{
				pendingKey = false;

				if (lineCount <= 1)
				{
					return 0;
				}

				if (lineIndex <= 0)
				{
					return 0;
				}

				// QuickDraw: Jump to a more or less similar position on the
				// previous line.
				caretPos -= lineInfo[lineIndex * 2]
						- lineInfo[(lineIndex - 1) * 2];

				final int endSlot = lineInfo[(lineIndex - 1) * 2]
						+ lineInfo[(lineIndex - 1) * 2 + 1];
				if (caretPos > endSlot)
				{
					caretPos = endSlot;
				}
			}
				break;

			case Canvas.RIGHT:
			{
				pendingKey = false;

				if ((caretPos < text.length())
						&& (caretPos <= maxLength))
				{
					caretPos++;
				}
			}
				break;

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
				/** Dial pad **/
			{
				boolean toggle = false;
				int digit = (unicode - Canvas.KEY_NUM0);

				currentTime = System.currentTimeMillis();

				// Check for multitap.
				if (pendingKey && unicode == lastKey
						&& (currentTime - lastKeyTime) < 1000l)
				{
					++keyRepeat;

					if('\0' == keyChars[digit][keyRepeat])
					{
						keyRepeat = 0;
					}
				}
				else
				{
					if (pendingKey)
					{
						pendingKey = false;
						++caretPos;
					}

					keyRepeat = 0;
				}

				if ((0x0020 == (flags & 0x0020))
						&& code == Canvas.KEY_NUM1
						&& (0x0010 == (flags & 0x0010)))
				{
					return 1;
				}

				if ((0x0008 == (flags & 0x0008))
						&& code != Canvas.KEY_NUM1
						|| ((0x0010 == (flags & 0x0010))
						&& code == Canvas.KEY_NUM1))
				{
					while(keyChars[digit][keyRepeat+1]
					  != 0)
					{
						++keyRepeat;
					}

					toggle = true;
				}
				else if (0x0020 == (flags & 0x0020))
				{
					if (keyChars[digit][keyRepeat+1] == 0)
					{
						keyRepeat = 0;
					}
				}

				if (!toggle)
				{
					pendingKey = true;
					GameCanvas.addCallback(this, 1000);
				}
				else
				{
					pendingKey = false;
				}

				lastKey = code;
				lastKeyTime = currentTime;
				insertChar (keyChars[digit][keyRepeat], toggle);
			}
				return 1;
			}

			updateLayout();
		}
			return 1;

		case 514:
			return 1;

		case 517: // KEY_BACK_SPACE
		{
			if (pendingKey) onCallback(0, 0); // Commit the pending character: it is the one to delete.
			pendingKey = false;

			if (caretPos <= 0)
			{
				return 0;
			}

			lastKey = 517;
			--caretPos;

			text = new StringBuffer(text.substring(0, caretPos))
					.append(text.substring(caretPos + 1))
					.toString();

			if (null != parent)
			{
				parent.onCommand(272, widgetId, 0);
			}

			updateLayout();
		}
			return 1;

		case 518:
		{
			// Same as pressing fire.
			onCommand(513, 8, 0);
		}
			return 1;

		case 258:
		case 263:
		{
			caretPos = text.length();
			firstVisibleChar = 0;
		}
			break;
		}

		return super.onCommand(event, unicode, code);
	}

	public final String getText()
	{
		return new String(text);
	}

	/**
	 * Commits the pending character and moves the editor caret one
	 * character ahead.
	 */
	public final void onCallback(int elapsed, int interval)
	{
		GameCanvas.removeCallback(this);

		pendingKey = false;

		++caretPos;

		updateLayout();
	}

	/**
	 * Sets the text content of this editor.
	 */
	public final void setText(String t)
	{
		text = t;
		numLines = layoutLines(textFont, text, lineInfo, areaWidth,
				lineCount, false);

		final int len = text.length();

		if (caretPos > len)
		{
			caretPos = len;
		}
	}

	private void insertChar (char ch, final boolean toggle)
	{
		if (caretPos >= maxLength)
		{
			GameCanvas.removeCallback(this);
			pendingKey = false;
			return;
		}

		if (caretPos > (maxLength - 1)
				|| caretPos < text.length())
		{
			// Inside the string.
			text = new StringBuffer(text.substring(0, caretPos))
					.append(ch)
					.append(text.substring(caretPos + 1))
					.toString();

			if (toggle)
				++caretPos;

			while (!fitsWidth())
			{
				int len = text.length() - 1;

				if (caretPos >= len)
				{
					--caretPos;
				}

				text = text.substring(0, len);
			}
		}
		else
		{
			// At the end of string.
			text = new StringBuffer(text.substring(0, caretPos)).append(ch)
					.toString();

			// Don't advance before the check.
			if (!fitsWidth())
			{
				text = text.substring(0, caretPos);
				GameCanvas.removeCallback(this);
				pendingKey = false;
			}
			else
			{
				if (toggle)
					++caretPos;
			}
		}

		if (null != parent)
		{
			parent.onCommand(272, widgetId, 0);
		}

		updateLayout();
	}

	private boolean fitsWidth()
	{
		if (0x0004 == (flags & 0x0004))
		{
			return true;
		}

		numLines = layoutLines(textFont, text, lineInfo, areaWidth
				- textFont.charWidth('W'), lineCount + 1, true);

		if (numLines > lineCount) return false;

		if (numLines == lineCount)
		{
			return (-1 == text.indexOf('\n', lineInfo[(lineCount-1) *2])) ? true : false;
		}

		return true;
	}

	private void drawCaret (Graphics g)
	{
		int i;

		int caretLine, caretLineLen, caretX, caretY;
		int caretW, caretH, caretChar, charListIndex = 0;

		// Draw the caret.
		caretLine = caretLineLen = 0;

		// Single-line text.
		if (0x0004 == (flags & 0x0004))
		{
			caretLine = 0;
			charListIndex = firstVisibleChar;
		}
		else
		{
			for (; caretLine < lineCount; caretLine++)
			{
				if (0 == lineInfo[caretLine * 2 + 1]
						|| lineInfo[caretLine * 2] > caretPos)
				{
					break;
				}
			}

			if (0 != caretLine)
			{
				// Even if the caretPos is right after the line length,
				// the caretPos should be drawn after the last char of the
				// line.
				--caretLine;
			}

			charListIndex = lineInfo[caretLine * 2];
		}

		caretLineLen = caretPos - charListIndex;

		caretH = textFont.cellHeight;

		// Get the character currently behind the cursor.
		char ch = 0;
		final int currStrLen = text.length();
		if (caretPos < currStrLen)
		{
			ch = text.charAt(caretPos);
		}

		// Guess a good size for the caret.
		caretChar = ch;
		if (0 == caretChar || '\n' == caretChar ||
				'\r' == caretChar)
		{
			caretChar = 'H';
		}

		caretW = textFont.charWidth((char)caretChar);

		// Compute the caret position.
		for (i = charListIndex, caretX = areaX + 2;
				i < (caretLineLen+charListIndex);
				i++)
		{
			caretX += textFont.charWidth(text.charAt(i));
		}

		caretY = areaY + (areaHeight - (lineCount * textFont.cellHeight)) / 2 + caretLine
				* textFont.cellHeight;

		lineIndex = caretLine;

		// If the char extends outside the bounding
		// box drawn for this editor, then the caret
		// must be moved to the next line.
		if (caretX + caretW > (areaX + areaWidth)
				|| (0 != caretPos
					&& (caretPos >= text.length())
					&& '\r' == text.charAt(caretPos - 1)))
		{
			caretX = areaX;
			caretY += textFont.cellHeight;
			++lineIndex;
		}

		// Make sure that the caret must be in the rect
		// we draw this text editor control.
        if (caretY+caretH > (areaY+areaHeight)) return;

		g.setColor(caretColor);

		g.setClip(areaX, areaY, areaWidth, areaHeight);

		if (pendingKey)
		{
			g.fillRect(caretX, caretY, caretW, caretH);

			textFont.drawString(g, caretX, caretY,
					text.substring(
							charListIndex
								+ caretLineLen,
								charListIndex
									+ caretLineLen + 1),
									-1,
									0);
		}
		else
		{
			g.fillRect(caretX, caretY, 1, caretH);
		}
	}

	private void updateLayout()
	{
		int i;

		// Scrolling single line editor:
		// must be shown as 1 line only.
		if (0x0004 == (flags & 0x0004))
		{
			// Make sure the caretPos char is visible.
			if (caretPos > firstVisibleChar)
			{
				int end = caretPos + 1;
				int width = textFont.measureRange(text,
						firstVisibleChar, end);

				while (width > areaWidth)
				{
					width -= textFont.charWidth(text
							.charAt(firstVisibleChar++));
				}
			}

			// Scroll back when there is more empty
			// space on the right of the editor.
			while (firstVisibleChar > 0
					&& caretPos < (firstVisibleChar + 2))
			{
				--firstVisibleChar;
			}
		}

		// Multiline Text:
		// recompute the line breaks.
		if (lineCount > 1)
		{
			numLines = layoutLines(textFont, text, lineInfo, areaWidth
					- textFont.charWidth('W'), lineCount, true);
		}
		// Single Line text:
		// we should know where the line ends.
		else
		{
			int currWidth = 0;

			i = firstVisibleChar;
			lineInfo[0] = firstVisibleChar;
			lineInfo[1] = 0;

			numLines = 1;

			while (currWidth <= areaWidth && i < text.length())
			{
				currWidth += textFont.charWidth(text.charAt(i++));
				++lineInfo[1];
			}
		}

		repaint();
	}
}
