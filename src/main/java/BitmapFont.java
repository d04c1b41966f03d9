import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	private static final int	ROW_SIZE	= 28;
	
	public Image	image;				// The image containing the pictographic
										// glyphs.
	
	public int		cellWidth;			// The width of a glyph on the image.
	public int		cellHeight;			// The height of a glyph on the image.
	public int		charSpacing;		// The distance between two glyphs.
	
	public byte[]	charWidths;			// The width of each glyph.
	
	public int		fontId;				// The ID of this font.
	
	public BitmapFont(String imageName, int cellWidth, int cellHeight,
			int charSpacing, byte[] charWidths, int fontId)
	{
		this.fontId = fontId;
		
		// Load the image.
		System.gc();
		
		byte[] palette = new byte[4];
		palette[0] = 0x00;
		palette[1] = (byte)((this.fontId >> 16) & 0xFF);
		palette[2] = (byte)((this.fontId >> 8) & 0xFF);
		palette[3] = (byte)((this.fontId) & 0xFF);
		
		image = Rocky.loadImageWithPalette(imageName, palette, 1);
		
		// Store the remaining data.
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.charSpacing = charSpacing;
		this.charWidths = charWidths;
	}
	
	// -----------------------------------------------------------------------
	// Font drawing functions.
	// -----------------------------------------------------------------------
	
	private static int charIndex(int ch)
	{
		if (ch >= 33 && ch <= 90) return ch - 33;
		
		if (ch >= 97 && ch <= 122) return 58 + (ch - 97);
		
		return -1;
	}
	
	private int measureWidth (String str, int length)
	{
		if (-1 == length)
			length = str.length();
		
		return measureRange(str, 0, length);
	}
	
	public final int charWidth (int ch)
	{
		if ( 32 == ch )
		{
			return charSpacing + (cellWidth >> 1);
		}
		
		int c = charIndex( ch );
		
		if (-1 == c )
		{
			return 0;
		}
		
		return charSpacing + charWidths[c];
	}

	public final int measureRange (String str, int start, final int length)
	{
		int size = 0;
		for ( int i = start; i < length; i++ )
		{
			size += charWidth( str.charAt( i ) );
		}
		
		return size;
	}
	
	// flags: 1 = StrMeasure
	// 2 = StrCentered
	// 4 = StrRight
	// 8 = StrCenterVertical
	// 16 = StrBaseline
	public final int drawString(Graphics g,
			int x, int y,
			String str,
			int maxWidth, int flags)
	{
		if ( null == image )
		{
			return 0;
		}
		
		int  width = 0, height;
		int length = maxWidth;
		int   slen = str.length();

		if ( -1 == length || 0 != (1 & flags) || length > slen )
		{
			length = slen;
		}
		
		if ( 0 != (1 & flags) )
		{
			width = maxWidth;
		}
		else
		{
			if ( 0 != (flags & (2|4)))
			{
				width = measureWidth ( str, length );
			}
		}
		
		// Horizontal alignment.
		if ( 0 != (flags & 2 )) // Centered
		{
			x -= (width / 2);
		}
		else if ( 0 != (flags & 4)) // Right justified.
		{
			x -= width;
		}
		
		height = cellHeight;
		
		// Vertical alignment.
		if (0 != (flags & 8)) // Center vertical.
		{
			y -= ( height >> 1);
		}
		else if ( 0 != (flags & 16)) // Bottom justified.
		{
			y -= height;
		}
		
		// Draw the string.
		int c;
		final int origX = x;
		
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
		
		for  ( int i = 0; i < length; i++ )
		{
			char ch = str.charAt( i );
			c = charIndex( ch );
			
			if ( -1 == c )
			{
				if ( ' ' == ch )
				{
					x += charSpacing + (cellWidth >> 1);
				}
			}
			else
			{
				g.setClip(oldClipX, oldClipY,
						oldClipWidth, oldClipHeight);
				
				g.clipRect(x, y, charWidths[c], cellHeight);
				
				g.drawImage(image, x - (cellWidth * (c % ROW_SIZE)),
						y - (cellHeight * (c / ROW_SIZE)),
						Graphics.TOP | Graphics.LEFT);

				x += charSpacing + charWidths[c];
			}
		}
		
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		
		width = x - origX;
		return width;
	}
	
	/**
	 * Checks if this font has the requested font ID.
	 */
	public final boolean matchesId(int fontId)
	{
		if (this.fontId == fontId)
		{
			return true;
		}
		
		return false;
	}
}
