/*
 * Lays out and draws text mixed with inline face images inside a clipped box. A constructor picks
 * a tag table and one of two shared sprite sheets, and each sheet is cut into 15 by 15 sprites
 * only once for all panels. layout splits the text at the earliest tag into text pieces and face
 * entries, storing each in lines with a matching linePos pair; mode 0 wraps the pieces into rows
 * and mode 1 keeps them on one row. paint clips to the box, draws with the routine for the mode,
 * restores the clip and then advances the animation frame of every face sprite.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FaceTextPanel extends TextBlock
{
	/**
	 * Parallel to lines: each entry is {face index or -1 for text, x offset within its row}; in
	 * mode 0 an offset of 0 on any entry after the first starts a new row.
	 */
	public int[][] linePos;
	/**
	 * Shared by all panels and loaded only by the first constructor that finds them null.
	 */
	public static Sprite[] statusSprites;
	public static Sprite[] messageSprites;
	/**
	 * Points at one of the two shared arrays; the face indexes stored in linePos index into it.
	 */
	public Sprite[] faceSprites;
	public int faceWidth;
	public int faceHeight;
	// tags come in pairs; only the even entries are searched for in the text
	public String[] tags;
	/**
	 * Row limit for mode 0; 0 or less means no limit.
	 */
	public int maxLines;
	public int lineCount;
	public String ellipsis = "...";
	/**
	 * Starting x offset of the first row in mode 0.
	 */
	public int indent = 0;

	public FaceTextPanel()
	{
	}

	/**
	 * Always uses message faces; scrollSpeed starts at 4 and lineSpacing is the font height plus
	 * the given gap.
	 */
	public FaceTextPanel(int mode, String text, int x, int y, int w, int h, Font font, int color, int lineSpacing, int scrollStep, int maxLines)
	{
		this.mode = mode;
		this.text = text;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		this.font = font;
		this.color = color;
		this.maxLines = maxLines;
		this.fontHeight = font.getHeight();
		this.lineSpacing = fontHeight + lineSpacing;
		this.textX = x;
		this.textY = y;
		this.scrollStep = scrollStep;
		this.scrollSpeed = 4;
		this.centered = false;
		this.faceWidth = 15;
		this.faceHeight = 15;
		
		// tags is set before each load because loadSprites sizes the sprite array from it, one
		// sprite per tag pair.
		if (statusSprites==null)
		{
			this.tags = Emoticons.emoticonSymbols;
			statusSprites = loadSprites(1);
		}
		
		if (messageSprites==null)
		{
			this.tags = Emoticons.emoticonCodes;
			messageSprites = loadSprites(2);
		}

		// This constructor uses message faces whatever was loaded above.
		this.tags = Emoticons.emoticonCodes;
		faceSprites = messageSprites;
		
		this.reset();
	}

	/**
	 * Same as the constructor without indent, plus an indent that offsets the first row.
	 */
	public FaceTextPanel(int mode, boolean statusFace, String text, int x, int y, int w, int h, int indent, Font font, int color, int lineSpacing, int scrollStep, int maxLines)
	{
		this.mode = mode;
		this.text = text;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		this.font = font;
		this.color = color;
		this.maxLines = maxLines;
		this.fontHeight = font.getHeight();
		this.lineSpacing = fontHeight + lineSpacing;
		this.textX = x;
		this.textY = y;		
		this.scrollStep = scrollStep;
		this.scrollSpeed = 4;
		this.centered = false;
		this.indent = indent;
		this.faceWidth = 15;
		this.faceHeight = 15;
		
		if (statusSprites==null)
		{
			this.tags = Emoticons.emoticonSymbols;
			statusSprites = loadSprites(1);			
		}
		
		if (messageSprites==null)
		{
			this.tags = Emoticons.emoticonCodes;
			messageSprites = loadSprites(2);			
		}

		// Tag table and sheet are picked together so that a tag's index selects its own sprite.
		if (statusFace)
		{			
			this.tags = Emoticons.emoticonSymbols;
			faceSprites = statusSprites;
		}
		else
		{
			this.tags = Emoticons.emoticonCodes;
			faceSprites = messageSprites;
		}
		
		this.reset();
	}

	// moves the text back to its origin and turns scrolling on or off
	public final void setScrolling(boolean scrolling)
	{
		if (scrolling)
		{
			this.textX = this.x;
			this.textY = this.y;
			this.scrollStep = 6;
			return;
		}
		this.textX = this.x;
		this.textY = this.y;
		this.scrollStep = 0;
	}

	public FaceTextPanel(int mode, boolean statusFace, String text, int x, int y, int w, int h, Font font, int color, int lineSpacing, int scrollStep, int maxLines)
	{
		this.mode = mode;
		this.text = text;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		this.font = font;
		this.color = color;
		this.maxLines = maxLines;
		this.fontHeight = font.getHeight();
		this.lineSpacing = fontHeight + lineSpacing;
		this.textX = x;
		this.textY = y;
		this.scrollStep = scrollStep;
		this.scrollSpeed = 4;
		this.centered = false;
		this.faceWidth = 15;
		this.faceHeight = 15;
		
		if (statusSprites==null)
		{
			this.tags = Emoticons.emoticonSymbols;
			statusSprites = loadSprites(1);
		}
		
		if (messageSprites==null)
		{
			this.tags = Emoticons.emoticonCodes;
			messageSprites = loadSprites(2);
		}

		if (statusFace)
		{
			this.tags = Emoticons.emoticonSymbols;
			faceSprites = statusSprites;
		}
		else
		{
			this.tags = Emoticons.emoticonCodes;
			faceSprites = messageSprites;
		}
		
		this.reset();
	}
	
	private Sprite[] loadSprites(int spritesType)
	{		
		if (tags == null || tags.length <= 0)
		{
			return null;
		}

		Sprite[] sprites = null;
				
		try
		{
			// Example: 40 tag entries give 20 faces.
			int faceNum = tags.length/2;
			sprites = new Sprite[faceNum];
			Image image = null;
			if (spritesType == 1)
				image = Image.createImage("/face/statusface.png");
			else
				image = Image.createImage("/face/messageface.png");	
			// Faces are cut row by row from the sheet: with a 150 wide sheet, 10 fit per row, so
			// face 23 comes from x 45, y 30.
			int facesPerRow = image.getWidth() / faceWidth;			
			for (int i=0; i < faceNum; i++)
			{
				Image faceImage = Image.createImage(image, (i % facesPerRow) * faceWidth, (i / facesPerRow) * faceHeight, faceWidth, faceHeight, Sprite.TRANS_NONE);
				sprites[i] = new Sprite(faceImage, faceWidth, faceHeight);				
			}
		}
		catch (Exception e)
		{
			// On failure the message is printed and the array is returned as far as it was filled.
			System.out.println("loadAllSprite error:" + e.toString());
		}
		
		return sprites;
	}
	
	public final void layout()
	{
		// Mode 0 wraps into rows and mode 1 lays everything on one row; any other mode leaves the
		// layout as it was.
		if (this.mode == 0)
		{
			layoutVertical();
		}
		else if (this.mode == 1)
		{
			layoutHorizontal();
		}
	}

	private void layoutVertical()
	{
		int tagNum = this.tags.length/2;
		
		String remainingText = text;
		boolean reachMaxLine = false;
		int posPX = this.indent;	
		
		Vector vtTmpLines = new Vector();
		Vector vtLinePos = new Vector();
		this.lineCount = 0;
		while (!reachMaxLine && (remainingText != null && remainingText.length()>0))
		{
			int pos = -1;
			int minPos = -1;

			int minType = -1;						
			boolean found = false;
			// Finds the earliest tag in the remaining text; on a tie the lower index wins, because
			// only a strictly smaller position replaces the current one. Example: tags matching at
			// 7 and then 3 leave minPos at 3.
			for (int j=0; j<tagNum; j++)
			{
				pos = remainingText.indexOf(tags[j*2]);				
				if (pos > -1)
				{
					if (!found)
					{
						found = true;
						minType = j;
						minPos = pos;
					}
					if (minPos > pos)
					{
						minType = j;
						minPos = pos;
					}											
				}				
			}
			// Text lies before the tag here; minPos 0 means the tag starts the text, and -1 means
			// no tag was found, which is handled further down.
			if (minPos >0)
			{
				String tmpText = remainingText.substring(0, minPos);
				int chWidth = font.stringWidth("\u4e00");
				// A new row starts first when not even one character of the sample's width fits
				// after the current x.
				if ((posPX + chWidth) > width)
				{
					posPX = 0;					
					this.lineCount++;
					// Reaching the limit here adds an ellipsis entry at x 0 and leaves the whole
					// layout loop.
					if (this.maxLines > 0 && this.lineCount>=this.maxLines)
					{
						vtTmpLines.addElement(this.ellipsis);
						vtLinePos.addElement(new int[] {-1,0});
						reachMaxLine = true;
						break;
					}
				}
				String[] arr = TextBlock.wrap(tmpText, this.font, posPX, this.width);								
				if (!reachMaxLine && (arr != null && arr.length>0)) 
				{
					for (int i=0; i<arr.length; i++)
					{
						if (i==0)
						{
							vtLinePos.addElement(new int[] {-1, posPX});
							// Only the first row is counted here. Later rows are counted where they break,
							// so a piece that starts at x 0 after a break is not counted again.
							if (this.lineCount==0) this.lineCount++;
						}
						else
						{
							vtLinePos.addElement(new int[] {-1, 0});
							this.lineCount++;
						}
						// When the limit is hit before the last wrapped row, that row loses one
						// character and gets the ellipsis, so "abcd" becomes "abc...".
						if (this.maxLines>0 && this.lineCount>=this.maxLines && i<arr.length-1)
						{
							if (arr[i].length()==1)
							{
								vtTmpLines.addElement(this.ellipsis);
							}
							else
							{
								vtTmpLines.addElement(arr[i].substring(0, arr[i].length()-1)+this.ellipsis);
							}
							reachMaxLine = true;
							break;
						}
						else
						{
							vtTmpLines.addElement(arr[i]);
						}
					}
				}
				// The next piece continues from the x offset held in TextBlock.lineWidth after the
				// wrap call.
				posPX = TextBlock.lineWidth;
			}
			if (minType >=0 && !reachMaxLine)
			{
				// A face that would overflow the width moves to a new row.
				if ((posPX + this.faceWidth) > this.width)
				{
					posPX = 0;
					this.lineCount++;
					if (this.maxLines>0 && this.lineCount>=this.maxLines)
					{
						vtTmpLines.addElement(this.ellipsis);
						vtLinePos.addElement(new int[] {-1,0});
						reachMaxLine = true;
						break;
					}
				}				
				vtTmpLines.addElement(tags[minType*2]);
				vtLinePos.addElement(new int[] {minType, posPX});				
				posPX += this.faceWidth;
				// Drops the text up to and including the tag, so the next pass searches after it.
				remainingText = remainingText.substring(minPos + tags[minType*2].length());
			}
			
			// Breaks early when the remaining text could not start on this row.
			if (remainingText != null && remainingText.length()>0&&(posPX + font.stringWidth("\u4e00")) > this.width)
			{
				posPX = 0;
				this.lineCount++;
				if (this.maxLines>0 && this.lineCount>=this.maxLines)
				{
					vtTmpLines.addElement(this.ellipsis);
					vtLinePos.addElement(new int[] {-1,0});
					reachMaxLine = true;
					break;
				}
			}
			
			// With no tag left, the rest is wrapped and the loop ends by clearing remainingText.
			if (!found && !reachMaxLine) 
			{
				String[] arr = TextBlock.wrap(remainingText, this.font, posPX, this.width);	
				remainingText = null;
				if (arr!=null && arr.length>0) 
				{
					for (int i=0; i<arr.length; i++)
					{
						if (i == 0)
						{
							vtLinePos.addElement(new int[] {-1, posPX});
							if (this.lineCount==0) this.lineCount++;
						}							
						else
						{
							vtLinePos.addElement(new int[] {-1, 0});
							this.lineCount++;
						}
						if (this.maxLines>0 && this.lineCount>=this.maxLines && i<arr.length-1)
						{
							if (arr[i].length()==1)
								vtTmpLines.addElement(this.ellipsis);
							else
								vtTmpLines.addElement(arr[i].substring(0, arr[i].length()-1)+this.ellipsis);
							reachMaxLine = true;
							break;
						}
						else
						{
							vtTmpLines.addElement(arr[i]);
						}
					}
				}
				posPX = TextBlock.lineWidth;
			}
		}

		int countLines = Math.min(vtTmpLines.size(), vtLinePos.size());
		
		this.lines = new String[countLines];
	    this.linePos = new int[countLines][];
	    this.contentSize = 0;
	    
		for (int i=0; i<countLines; i++)
		{
			this.lines[i] = (String)vtTmpLines.elementAt(i);
			this.linePos[i] = (int[])vtLinePos.elementAt(i);
			// Height counts one lineSpacing per row: each entry after the first at x 0 adds one,
			// and the final addition covers the first row; offsets 5, 0, 30, 0 give 3 rows.
			if (this.linePos[i][1] == 0 && i!=0)
			{
				this.contentSize += this.lineSpacing;
			}
		}
		this.contentSize += this.lineSpacing;
	}

	private void layoutHorizontal()
	{
		int tagNum = this.tags.length/2;
		
		String remainingText = text;
		// Everything stays on one row, so posPX only grows and ends as the total width.
		int posPX = 0;		
		
		Vector vtTmpLines = new Vector();
		Vector vtLinePos = new Vector();
		
		while (remainingText != null && remainingText.length()>0)
		{
			int pos = -1;
			int minPos = -1;

			int minType = -1;						
			boolean found = false;
			for (int j=0; j<tagNum; j++)
			{
				pos = remainingText.indexOf(tags[j*2]);				
				if (pos > -1)
				{
					if (!found)
					{
						found = true;
						minType = j;
						minPos = pos;
					}
					if (minPos > pos)
					{
						minType = j;
						minPos = pos;
					}											
				}				
			}
			if (minPos >0)
			{
				String tmpText = remainingText.substring(0, minPos);				
				vtTmpLines.addElement(tmpText);
				vtLinePos.addElement(new int[] {-1,posPX});
				posPX += font.stringWidth(tmpText);
			}
			if (minType >=0)
			{
				vtTmpLines.addElement(tags[minType*2]);
				vtLinePos.addElement(new int[] {minType, posPX});								
				posPX += this.faceWidth;
				remainingText = remainingText.substring(minPos + tags[minType*2].length());				

			}
			
			if (!found) 
			{
				vtTmpLines.addElement(remainingText);
				vtLinePos.addElement(new int[] {-1, posPX});				
				posPX += font.stringWidth(remainingText);
				remainingText=null;
			}
		}
		
		int countLines = Math.min(vtTmpLines.size(), vtLinePos.size());
		
		this.lines = new String[countLines];
	    this.linePos = new int[countLines][];
	    this.contentSize = 0;
	    
		for (int i=0; i<countLines; i++)
		{
			this.lines[i] = (String)vtTmpLines.elementAt(i);
			this.linePos[i] = (int[])vtLinePos.elementAt(i);			
		}
		// In this mode contentSize is the row's total width rather than a height.
		this.contentSize = posPX;		
	}

	public final void paint(Graphics g)
	{
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
		
		// The clip is saved first and restored afterwards, so drawing outside this box is
		// unaffected.
		g.setClip(this.x, this.y, 
				this.width, this.height);              
		g.setColor(this.color);
		g.setFont(this.font);
		
		if (this.mode == 0)
		{				
			this.drawScrollingLines(g);
		}
		else if (this.mode == 1)
		{			
			this.drawAllLines(g);
		}
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		// Animation frames advance once per paint, after drawing.
		this.update();
						
	}
	
	public final void update()
	{
		super.update();
		
		if (this.faceSprites == null || this.faceSprites.length <= 0)
			return;
		
		int length = this.faceSprites.length;
		for (int i=0; i<length; i++)
		{
			this.faceSprites[i].nextFrame();
		}		
	}
	
	public final void drawScrollingLines(Graphics g)
	{		
		int startY = this.textY;				
		if (lines==null || lines.length == 0)
			return;
		
		int length = lines.length;
		
		for (int i=0; i<length; i++)
			
		{
			// A new row steps down by lineSpacing, using the same x 0 rule as layoutVertical.
			if (linePos[i][1] == 0 && i!=0)
			{
				startY += lineSpacing;
			}
			// Rows above the box are skipped; drawing stops at the first row below the box or past
			// y 320.
			if (startY < -30)
				continue;
			if (startY < (this.y-20))
			{
				continue;
			}
			if (startY > 320 || startY>(this.y+this.height ))
			{
				return;
			}
			if (this.linePos[i][0]==-1)
				g.drawString(this.lines[i], this.textX+this.linePos[i][1], startY, 0); 
			else
			{
				// Faces are centered against the font: with a font height of 19, the 15 tall face
				// sits 2 pixels lower.
				faceSprites[linePos[i][0]].setPosition(this.textX+this.linePos[i][1],startY+(fontHeight-faceHeight)/2);
				faceSprites[linePos[i][0]].paint(g);
			}
			
		}
	}
	
	public final void drawAllLines(Graphics g)
	{		
		int startY = this.textY;		
				
		if (this.lines==null || this.lines.length == 0)
			return;
		
		int length = this.lines.length;

		int startX;
		
		for (int i=0; i<length; i++)			
		{
			startX = this.textX + this.linePos[i][1];
			// Stops at the first piece that starts past x 240; every piece is drawn at textY.
			if (startX > 240)
				return;
			
			if (this.linePos[i][0]==-1)
				g.drawString(this.lines[i], startX, startY, 0); 
			else
			{
				faceSprites[linePos[i][0]].setPosition(startX, startY+(fontHeight-faceHeight)/2);
				faceSprites[linePos[i][0]].paint(g);
			}
		}
	}

}
