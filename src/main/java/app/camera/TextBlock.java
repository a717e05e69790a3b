package app.camera;

import app.ui.BitmapImage;

class TextBlock {
	//	**************************************************************
	// Members of the TextBlock class.
	//	**************************************************************
	public int y; // Vertical offset of the text block.
	public int h; // Height of the text block.
	public String text; // Text to display.
	public int[] lineStarts; // Start of each wrapped line in text.
	public String header; // Image path of image based text blocks.
	public int indent; // Indentation level.
	public int headerWidth, headerHeight; // Header image width and height.
	BitmapImage headerImage; // BitmapImage based text blocks.
	private final HelpScreen helpScreen; // The screen owning this block.

	//	**************************************************************
	// Loads the text block from the character buffer. A buffer starting with '/'
	// holds the header image path on its first line, followed by the text.
	//
	//	buffer - The character buffer to load from.
	//	**************************************************************
    private TextBlock(HelpScreen helpScreen, char[] buffer)
	{
    	this.helpScreen = helpScreen;
    	int dwSize = buffer.length;
		// An empty buffer throws ArrayIndexOutOfBoundsException here.
		switch(buffer[0])
		{
		case '/':
			int i = 0;
			while(i < dwSize)
			{
				if(buffer[i] == '\n') break;
				i++;
			}

			// trim drops the zero char that parseSections leaves where the newline was.
			header = new String(buffer, 0, i).trim();
			headerImage = BitmapImage.load(header);
			// The text starts after the newline. Without a newline, i equals the buffer length and
			// the text is empty.
			text = new String(buffer, Math.min(i + 1, dwSize), Math.max(dwSize-(i + 1), 0));

			// The header size is known only for blocks with an image; plain blocks keep 0, so
			// their height comes from the text alone.
			headerWidth = headerImage.getWidth();
			headerHeight = headerImage.getHeight();

			break;

		default:
			text = new String(buffer);
			
			break;
		}

	}

	/**
	 * This package-private constructor is the way to build a block; the marker exists only to
	 * select it.
	 */
	TextBlock(HelpScreen helpScreen, char[] buffer, EmptyMarker marker)
	{
		this(helpScreen, buffer);
	}

	/********************************************************************************************
	 * Calculate the text block layout
	 * 
	 * @pre None.
	 * @post The text block's layout variables assigned.
	 * @param lineStarts
	 *            The wrapped line data of the block.
	 *********************************************************************************************
	 */
	public final void layout(final int[] lineStarts)
	{
		// Keep the line starts
		this.lineStarts = lineStarts;

		// Determine the indentation level.
		final int margin = lineStarts.length * BaseScreen.lineSpacing;
		// Half the difference between the text height and the image height; a negative value means
		// the image is taller, so the image sets the block height.
		indent = (margin - headerHeight) >> 1;
		if(indent < 0)
		{
			h = headerHeight;
		} else
		{
			h = margin;
		}

		// Adjust the text block for inter-textblock spacing.
		h = h + BaseScreen.lineSpacing;

		// Determine the current vertical offset of the text block
		y = HelpScreen.totalHeight;
		// Blocks stack one after another through the shared static total, so they must be laid out
		// in display order, and the total must be reset before a new layout pass.
		HelpScreen.totalHeight = y + h;
	}

}
