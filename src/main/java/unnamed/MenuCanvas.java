/*
 * Draws a full-screen menu that pages through the entries listed in MoreGames and lets the user
 * pick a link for the current one. The menu has three states: a carousel with image, arrows,
 * optional text and up to two buttons (0), scrolling help text (1), and a two-button text screen
 * that either launches the stored link or goes back (2). It reads the shared static tables of
 * MoreGames (ids, URLs, mode, enabled flags) and the images and host on MoreGames.instance. A
 * background thread flips the arrow flags and calls repaint. Key presses are mapped to action
 * codes; handleAction then moves the selection or calls setState, which reloads the wrapped text.
 * initialize() has to run first, because it creates the font and measures the screen that paint
 * relies on.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends Canvas 
                              implements Runnable
{
    /**
     * Static, so every instance shares these sizes. initialize() overwrites them with the host's
     * values before any layout is computed.
     */
    private static short    screenWidth = 176;  // actual values will be set in initialize()
    private static short    screenHeight = 204; // ditto
    
    /**
     * Index into the parallel MoreGames arrays. In state 0, left and right step it with
     * wrap-around.
     */
    private byte            selectedGame = 0;   // give the properties of this game
    /**
     * In state 0 it ranges over 0..itemCount-1. In state 2, 0 launches pendingUrl and any other
     * value returns to state 0.
     */
    private byte            selectedItem = 0;   // currently selected menu item

    /**
     * -1 until initialize(), then 0 = game carousel, 1 = help text, 2 = text with launch/back
     * items. Any other value paints only the header and the soft key labels.
     */
    private byte            state = -1;         // state variables

    /**
     * Running y cursor. paint rebuilds it from zero on every frame as it stacks text lines and
     * bars.
     */
    private int             contentY = 0;       // vertical start position of area below image

    private Font            font = null;        // reference to system font
        
    /**
     * When true, the matching arrow is drawn shifted 5 pixels outward. The blink thread and the
     * left/right keys set these flags; keyReleased clears both.
     */
    private boolean         leftPressed = false;    // arrow states
    private boolean         rightPressed = false;

    /**
     * Chosen when fire picks a link in state 0. handleAction hands it to the host in state 2 when
     * item 0 is confirmed.
     */
    private String pendingUrl = null;           // the URL that will be loaded


    /**
     * Static. initialize() raises it to the font height when the font is taller, so the value only
     * ever grows across calls.
     */
    private static short    barHeight = 20;     // drawn height of each menu item

    private static short    padding = 5;        // spacing between menu items

    private static short    imageY = 0;         // y position of image


    /**
     * 1-based index of the first line drawn by drawVisibleLines. That method reads element i - 1.
     * setState resets it to 1.
     */
    private byte            firstVisibleLine  = 1; // currently displayed lines of text
    /**
     * Stays 0 until setState enters state 1 or 2 and sets it to 5.
     */
    private byte            visibleLines      = 0;     // ..

    /**
     * Recounted during each paint of state 0. Up and down in handleAction therefore use the count
     * from the last frame that was drawn.
     */
    private byte            itemCount = 0;      // count of how many items are actually visible

    /**
     * Filled by wrapText. setState clears it and reloads it for states 1 and 2. paint in state 0
     * replaces it on every frame for the LOG entry.
     */
    private Vector textLines = null;            // text lines to be displayed

    private Thread          thread = null;      // thread that manages the arrows

    /**
     * blinkCounter alternates between 0 and 1 so that the arrows shift on every second pass of the
     * blink thread.
     */
    private int             blinkCounter = 0;   // arrow blinking frequency
    private int             pauseCounter = 0;

    /**
     * Read at the top of the run() loop. hideNotify sets it and showNotify clears it.
     */
    private boolean         stopped = false;

    /**
     * Horizontal extent shared by every bar, highlight and outline. initialize() derives both
     * values from the screen width.
     */
    private int barWidth =  0;                  // ..and bar dimensions taken by menu items
    private int barX =      0;                  // ..


    //
    //  Constructor
    //
    public MenuCanvas() { }


    //
    //  initialize() - must be called before showed
    //
    public final void initialize()
    {
        // Cleared before the thread starts, so run() enters its loop even after an earlier
        // hideNotify.
        stopped = false;
        try {
            // The thread is started before the font and sizes below are set. A repaint that
            // arrives in that window fails inside paint's catch and draws nothing.
            thread = new Thread( this );
            thread.start();
        } catch ( Exception e ) { }
        

        setFullScreenMode( true );

        font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );

        // For example, a default of 20 with a 22-pixel font becomes 22, so labels fit inside their
        // bars.
        barHeight = (short)( ( barHeight < font.getHeight() ) ? 
                                                font.getHeight() :
                                                barHeight );   // account for bigger system fonts


        // query screen size.
        screenWidth  = (short)MoreGames.instance.host.getScreenWidth();
        screenHeight = (short)MoreGames.instance.host.getScreenHeight();
    
        // For example, a 176-pixel screen gives barWidth 176 - 17 = 159 and barX (176 - 159) >> 1
        // = 8.
        barWidth = screenWidth - ( screenWidth / 10 );  // center bar, 9/10 screen width
        barX = ( screenWidth - barWidth ) >> 1;         // ..

        // With the defaults this is 20 + 5 = 25, so the image starts just under the header bar.
        imageY = (short)( barHeight + padding );

        // Assigned directly rather than through setState, so selectedGame, selectedItem and
        // textLines keep whatever values they had from an earlier showing.
        state = 0;      // launch mode directly
    }


    //
    //  showNotify() / hideNotify() - the arrow thread runs only while the screen is shown
    //
    protected final void showNotify()
    {
        // stopped is true only after hideNotify, so a thread is created here only when the
        // previous one was told to end.
        if ( stopped )      // shown again without initialize(): restart the arrows
        {
            stopped = false;
            thread = new Thread( this );
            thread.start();
        }
    }

    protected final void hideNotify()
    {
        // The loop checks this flag only between sleeps. The interrupt on the next line is what
        // makes the thread leave promptly.
        stopped = true;
        thread.interrupt();     // ends its sleep, so a reopened screen runs one thread only
    }


    //
    //  run() - arrow timing
    //
    public final void run()
    {
        // An interrupt from hideNotify throws InterruptedException out of either sleep. The catch
        // below then ends the thread.
        try {
            while ( !stopped )
            {
                if ( state == 0 )
                {
                    // Integer division, so the test holds while pauseCounter is 0 or 1.
                    if ( pauseCounter / 2 == 0 )
                    {
                        // Alternates between passes. When the counter is 0 it is raised to 1 and
                        // the flags are cleared; on the next pass it is 1, so the flags are set
                        // and the counter returns to 0. In state 0 each pass takes about 400 + 150
                        // ms.
                        if ( blinkCounter == 1 )             // when is next arrow blink?
                        {
                            leftPressed = true;
                            rightPressed = true;

                            blinkCounter = 0;
                        }
                        else
                        {
                            blinkCounter++;

                            leftPressed = false;
                            rightPressed = false;
                        }

                        Thread.sleep( 400 );                // duration of an arrow blink
                    }
                    else
                    {
                        pauseCounter++;
                    }
                }

                // Runs in every state. Outside state 0 the screen is redrawn about every 150 ms.
                repaint();

                Thread.sleep( 150 );        // cpu idling delay
            }
        } catch ( Exception e ) { }
    }


    //
    //  paint() - draw the menu
    //
    public final void paint( Graphics g )
    {
        // Both values are rebuilt from scratch on every frame. handleAction reads itemCount
        // afterwards.
        contentY = 0;      // reset the start position
        itemCount = 0;     // reset the number of selectable items

        try 
        {
            // Centres a label vertically in a bar. For example, barHeight 20 with a 14-pixel font
            // gives 3. When initialize() has raised barHeight to the font height, the result is 0
            // and the next line substitutes 2.
            int inset = ( barHeight - font.getHeight() ) / 2;       // use trusty pixel values
            inset = ( inset > 0 ) ? inset : 2;                      // ..

            // Clears the whole screen, so nothing from the previous frame survives.
            g.setColor( 0xffffff );
            g.fillRect( 0, 0, screenWidth, screenHeight );

            g.setFont( font );

            g.setColor( 0x4d8f );
            g.fillRect( 0, 0, screenWidth, barHeight );              // menu header bar

            g.setColor( 0xffffff );                                 // menu header label
            g.drawString( TextTable.getText( (short)289 ), screenWidth/2, inset, Graphics.TOP | Graphics.HCENTER );

            switch ( state )
            {
                case 0:                 // game details and launch options

                    // draw the image
                    g.drawImage( MoreGames.instance.images[ selectedGame ], 
                                 screenWidth / 2, 
                                 imageY, 
                                 Graphics.TOP | Graphics.HCENTER );             // image

                    // draw the arrows
                    if ( leftPressed         && MoreGames.gameCount > 1) {
                        drawLeftArrow( g, leftPressed, 5 );
                    } else if ( MoreGames.gameCount > 1 ) {
                        drawLeftArrow( g, leftPressed, 0 );
                    }

                    if ( rightPressed         && MoreGames.gameCount > 1) {
                        drawRightArrow( g, rightPressed, 5 );
                    } else if ( MoreGames.gameCount > 1 ) {
                        drawRightArrow( g, rightPressed, 0 );
                    }

                    // Uses the height of images[0], not of the selected image, so the text and
                    // buttons start at the same y for every entry.
                    contentY = imageY + ( MoreGames.instance.images[ 0 ].getHeight()   +   padding );
                    g.setColor( 0x4d8f );

                    // draw text lines (if any) under the image
                    if ( MoreGames.gameIds[ selectedGame ].equals( "LOG" ) )
                    {
                        textLines = wrapText( getGameText( (byte)0 ), screenWidth );
                    
                        if ( textLines != null )
                        {
                            for ( int i = 0; i < textLines.size(); i++ )
                            {
                                g.drawString( (String)textLines.elementAt( i ), 
                                              screenWidth / 2, contentY, 
                                              Graphics.TOP | Graphics.HCENTER );

                                if ( i != textLines.size() - 1 ) { // allow extra line space under only if there's another line following
                                    contentY += font.getHeight();
                                }
                            }

                            // Repeats the outer test. For this entry the selection is set back to
                            // the first item on every frame.
                            if ( MoreGames.gameIds[ selectedGame ].equals( "LOG" ) )
                            {
                                selectedItem = 0;
                            }
                        }
                    }

                    // Moves past the last text line (or one blank line height when there was none)
                    // plus the padding before the bars.
                    contentY += font.getHeight()   +   padding;

                    // draw menu bars (if any) below what's now the last menu item
                    if (  MoreGames.mode != 1                     // not MIDP 1.0 build
                      && MoreGames.primaryUrls[ selectedGame ] != null  // launch url not empty
                      && !MoreGames.primaryUrls[ selectedGame ].equals( "" ) )
                    {
                        itemCount++;
                        g.setColor( 0x4d8f );

                        if ( selectedItem == 0 )
                        {
                            drawHighlight( g, contentY );

                            // Puts the arrowhead's point padding pixels to the left of the centred
                            // label. For example, a 60-pixel label on a 176 screen gives 88 - 30 -
                            // 5 = 53.
                            drawArrowHead( g, 
                                           (screenWidth / 2) - ( font.stringWidth( TextTable.getText( (short)292 ) ) / 2 ) - padding, 
                                           contentY + ( barHeight / 2 ),
                                           5 );

                            g.setColor( 0xfff105 );
                        } else {
                            g.drawRect( barX, contentY, barWidth - 1, barHeight );
                            g.setColor( 0x4d8f );
                        }

                        g.drawString( TextTable.getText( (short)292 ), screenWidth / 2, contentY + inset, Graphics.TOP | Graphics.HCENTER );

                        // The next bar starts barHeight + 6 pixels lower, which leaves a 6-pixel
                        // gap between bars.
                        contentY += barHeight   +   3   +   3;
                    }

                    // The secondary item is drawn in every mode except 2. In mode 2 it is drawn
                    // only when its URL is non-empty.
                    if (  MoreGames.mode != 2
                      || ( MoreGames.secondaryUrls[ selectedGame ] != null    // launch url not empty
                      && !MoreGames.secondaryUrls[ selectedGame ].equals( "" ) ) )
                    {
                    	g.setColor( 0x4d8f );

                        // Post-increment compares against this item's own index, then counts it.
                        // That index is 0 when no primary item was drawn and 1 when one was.
                        if ( selectedItem == itemCount++ )
                        {
                            drawHighlight( g, contentY );

                            drawArrowHead( g, (screenWidth / 2) - font.stringWidth( getGameText( (byte)1 ) ) / 2 - padding, 
                                           contentY + ( barHeight / 2 ), 5 );

                            g.setColor( 0xfff105 );
                        } else {
                       	    g.drawRect( barX, contentY, barWidth - 1, barHeight );
                       	    g.setColor( 0x4d8f );
                        }

                        g.drawString( getGameText( (byte)1 ), screenWidth / 2, contentY + inset, Graphics.TOP | Graphics.HCENTER );
                    }
                    break;
                // Help state: only the wrapped lines are drawn, starting at imageY. There are no
                // selectable bars.
                case 1:                 // help text

                    g.setColor( 0x4d8f );
                    drawVisibleLines( g, imageY );

                    break;
                case 2:                 // options menu

                    g.setColor( 0x4d8f );
                    // drawVisibleLines returns the y just below its last drawn line, so the two
                    // bars follow the text directly.
                    contentY = drawVisibleLines( g, imageY );

                    contentY += padding;

                    if ( selectedItem == 0 )              // direct menu item
                    {
                        drawHighlight( g, contentY );

                        drawArrowHead( g, 
                                       (screenWidth / 2) - ( font.stringWidth( TextTable.getText( (short)296 ) ) / 2 ) - padding, 
                                       contentY + ( barHeight / 2 ), 
                                       5 );
                        
                        g.setColor( 0xfff105 );
                    }
                    else
                    {
                        g.drawRect( barX, contentY, barWidth - 1, barHeight );
                        g.setColor( 0x4d8f );
                    }

                    g.drawString( TextTable.getText( (short)296 ), screenWidth / 2, contentY + inset, Graphics.TOP | Graphics.HCENTER );

                    contentY += barHeight   +   3   +   3;

                    g.setColor( 0x4d8f );

                    if ( selectedItem == 1 )              // option item
                    {
                        drawHighlight( g, contentY );
                        
                        drawArrowHead( g, 
                                       (screenWidth / 2) - ( font.stringWidth( TextTable.getText( (short)297 ) ) / 2 ) - padding, 
                                       contentY + ( barHeight / 2 ), 
                                       5 );
                        
                        g.setColor( 0xfff105 );
                    }
                    else
                    {
                        g.drawRect( barX, contentY, barWidth - 1, barHeight );
                        g.setColor( 0x4d8f );
                    }

                    g.drawString( TextTable.getText( (short)297 ), screenWidth / 2, contentY + inset, Graphics.TOP | Graphics.HCENTER );
		
                    break;
                default:
                    break;
            }

            // soft key labels
            g.setColor( 0x000000 );
            // The right soft key label is drawn in every state. It is bottom-right aligned two
            // pixels in from the edge.
            g.drawString( TextTable.getText( (short)293 ), screenWidth - 2, screenHeight, Graphics.BOTTOM | Graphics.RIGHT );

            // The left soft key label is hidden on the help screen and for entries whose enabled
            // flag is false.
            if ( state != 1   &&   MoreGames.enabled[ selectedGame ] )
            {
                g.drawString( TextTable.getText( (short)294 ), 
                              2, screenHeight, 
                              Graphics.BOTTOM | Graphics.LEFT ); 
            }
        } catch ( Exception e ) { }
    }


    /**
     * Fills a full-size rectangle first, then overlays the bar colour one pixel smaller. That
     * leaves a one-pixel edge on the right and bottom. Two lines in a third colour along the top
     * and left then give a raised look.
     */
    private void drawHighlight( Graphics g, int y )
    {
        g.setColor( 0x000000 );
        g.fillRect( barX, y, barWidth, barHeight );     // outline rectangle

        g.setColor( 0x4d8f );
        g.fillRect( barX, y, barWidth - 1, barHeight - 1 );           
		    
        g.setColor( 0x6f9dc7 );    // highlight bar 
        g.drawLine( barX + 1, y + 1, barWidth + barX - 2, y + 1 );
        g.drawLine( barX + 1, y + 1, barX + 1, y + barHeight - 3 );   
		    
    }


    /**
     * Draws size vertical lines, each reaching i pixels above and below y at column x - i. The
     * result is a triangle with its point at x that widens leftward. Size 5 gives columns 1, 3, 5,
     * 7 and 9 pixels tall.
     */
    private static void drawArrowHead( Graphics g, int x, int y, int size )
    {
        for ( int i = 0; i < size; i++ )
        {
            g.setColor( 0xffffff );
            g.drawLine( x - i, y - i, x - i, y + i );
        }
    }


    /**
     * x is a quarter of the side margin around the selected image. For example, 176 - 96 = 80
     * gives x = 20. y is centred on the height of images[0].
     */
    private void drawLeftArrow( Graphics g, boolean pressed, int xOffset )
    {
        int x = (screenWidth - MoreGames.instance.images[selectedGame].getWidth()) / 4;
        int y = imageY   +   ( MoreGames.instance.images[0].getHeight() / 2 );

        // Eleven columns that grow from 1 to 21 pixels tall form a left-pointing triangle. The
        // offset shifts every column left when the arrow is pressed.
        for ( int i = 0; i <= 10; i++ )
        {
            g.setColor( 0x4d8f ); 
            if ( pressed )
            {
                g.drawLine( x + i - xOffset, y - i, x + i - xOffset, y + i );
            } else {
                g.drawLine( x + i, y - i, x + i, y + i );
            }
        }

        // A smaller triangle in the background colour, shifted one pixel right, is drawn over the
        // first. Only an outline of the larger one stays visible.
        for ( int i = 0; i <= 8; i++ )
        {
            g.setColor( 0xffffff );
            if ( pressed )
            {
                g.drawLine( ( x + i - xOffset ) + 1, y - i, ( x + i - xOffset ) + 1, y + i );
            } else {
                g.drawLine( ( x + i ) + 1, y - i, ( x + i ) + 1, y + i );
            }
        }
    }


    private void drawRightArrow( Graphics g, boolean pressed, int xOffset )
    {
        // Mirrors drawLeftArrow from the right edge. With a 176 screen and a 96 image, x = 176 -
        // 20 = 156, and the triangle points right.
        int x = screenWidth   -   ( (screenWidth - MoreGames.instance.images[selectedGame].getWidth()) / 4 );
        int y = imageY        +   ( MoreGames.instance.images[0].getHeight() / 2 );

        for ( int i = 0; i <= 10; i++ )
        {
            g.setColor( 0x4d8f ); 
            if ( pressed )
            {
                g.drawLine( x - i + xOffset, y - i, x - i + xOffset, y + i );
            } else {
                g.drawLine( x - i, y - i, x - i, y + i );
            }
        }

        for ( int i = 0; i <= 8; i++ )
        {
            g.setColor( 0xffffff );
            if ( pressed )
            {
                g.drawLine( (x - i + xOffset) - 1, y - i, (x - i + xOffset) - 1, y + i );
            } else {
                g.drawLine( (x - i) - 1, y - i, (x - i) - 1, y + i );
            }
        }
    }


    private short drawVisibleLines( Graphics g, short startY )
    {
        short currentY = startY;
        
        try 
        {
            for ( int i = firstVisibleLine; i < firstVisibleLine + visibleLines; i++ )
            {
                if ( textLines != null   &&   i <= textLines.size() )
                {
                    g.drawString( (String)textLines.elementAt( i - 1 ), screenWidth / 2, currentY, Graphics.TOP | Graphics.HCENTER );
                    currentY += font.getHeight();
                }
            }
        } catch ( Exception e ) { }

        return( currentY );
    }


    private Vector wrapText( String text, int maxWidth )
    {
        Vector lines =   null; 
        String line =    "";
        String s =       "";
        String backlog = "empty";

        // Starts at 10 rather than 0, which reserves 10 pixels of margin in every line. Each flush
        // resets it to 10.
        int lineWidth = 10;

        boolean flush = false;

        // "~!" is the line break marker. Appending one guarantees that the last segment ends in a
        // break and is flushed.
        if ( !text.endsWith( "~!" ) )
            text += "~!";

        lines = new Vector();
        
        if ( text == null      // no text given or empty text
          || text.equals( "" ) )
        {
            return( lines );
        }

        // tokenize list
        do
        {
            flush = false;

            // No space and no marker remain, so what is left is the final fragment.
            if ( text.indexOf( ' ' ) == -1   //   last word without space...
              && text.indexOf( "~!" ) == -1 ) // ..or last word without linefeed
            {
                flush = true;

		        // Blank leftovers end the loop. A fragment with an empty line becomes the line.
		        // Otherwise the current line is flushed first, and the fragment is taken on the
		        // next pass.
		        if ( text.trim().equals( "" ) )
                {
                    text = null;
                } 
                else if ( line.equals( "" ) )
                {
                    line = text;
                    text = null;
                }
            } else {
                if ( text.indexOf( ' ' ) != -1 )
                {
                    // The word keeps its trailing space. Both the joined line and the measured
                    // width include the separator.
                    backlog = text.substring( 0, text.indexOf( ' ' ) + 1 );
                }
                else
                {
                    backlog = text;
                }

                // The first word holds a break. The text before the marker is added when it fits,
                // and the line is always flushed. When the text does not fit and the line already
                // has words, the text is left in place and retried on a fresh line.
                if ( backlog.indexOf( "~!" ) != -1 )        // linefeed
                {
                    s = text.substring( 0, text.indexOf( "~!" ) );

                    lineWidth += font.stringWidth( s );
                    // Accepting a segment into an empty line even when it is too wide lets an
                    // over-long word stand alone. Without that, the word would be retried forever.
                    if ( lineWidth < maxWidth
                      || line.equals( "" ) )                   // make sure text isn't empty
                    {
                        line = line + s;              // add to line

                        text = text.substring( text.indexOf( "~!" ) + 2 );
                    }
                    
                    flush = true;
                } 
                else if ( ( lineWidth += font.stringWidth( backlog ) ) < maxWidth
                       || line.equals( "" ) )      // make sure text isn't empty
                {
                    line = line + backlog;             // add to line

                    text = text.substring( text.indexOf( ' ' ) + 1 );
                } 
                else 
                {
                    if ( text.trim().equals( "" ) )             // last part contains only spaces..
                    {
                        flush = true;
                        text = null;
                    }
                    else
                    {
                        flush = true;
                    }
                }
            }

	        //
	        // flush current line to vector
	        //
                
            if ( flush
              && ( !line.equals( "" ) || text != null ) )
		    {
                lines.addElement( line );

                line = "";
                lineWidth = 10;
		    }
        } 
        while ( text != null );

        return( lines );
    }


    /**
     * kind 0 is the description, 1 the secondary button label, 2 is unused here. Unknown ids
     * fall through to the fixed label.
     */
    private String getGameText( byte kind )
    {
        // hard-coded labels for games here.
        if ( MoreGames.gameIds[ selectedGame ].equals( "BLOCKD" ) )
        {
            if ( kind == 0 ) {
                return( TextTable.getText( (short)287 ) );
            } else if ( kind == 1 ) {
                return( TextTable.getText( (short)290 ) );
            } else if ( kind == 2 ) {
                return( TextTable.getText( (short)284 ) );
            }
        }

        if ( MoreGames.gameIds[ selectedGame ].equals( "SIMSOC" ) )
        {
            if ( kind == 0 ) {
                return( TextTable.getText( (short)285 ) );
            } else if ( kind == 1 ) {
                return( TextTable.getText( (short)291 ) );
            } else if ( kind == 2 ) {
                return( TextTable.getText( (short)282 ) );
            }
        }

        if ( MoreGames.gameIds[ selectedGame ].equals( "TETRIS" ) )
        {
            if ( kind == 0 ) {
                return( TextTable.getText( (short)286 ) );
            } else if ( kind == 1 ) {
                return( TextTable.getText( (short)290 ) );
            } else if ( kind == 2 ) {
                return( TextTable.getText( (short)283 ) );
            }
        }

        if ( MoreGames.gameIds[ selectedGame ].equals( "LOG" ) )
        {
            if ( kind == 0 ) {
                return( TextTable.getText( (short)288 ) );
            } else if ( kind == 1 ) {
                return( TextTable.getText( (short)300 ) );
            } else if ( kind == 2 ) {
                return( TextTable.getText( (short)299 ) );
            }
        }

        // A known entry with a kind outside 0 to 2 also ends here.
        return( "More" );   // debug-label in case the name of the game is unknown
    }


    //
    //  setState( byte ) 
    //
    private void setState( byte newState )
    {
        state = newState;

        // Every state starts scrolled to the top with the first item selected.
        firstVisibleLine = 1;
        selectedItem =  0;

        // Cleared in place before any reload. When returning to state 0, textLines stays as this
        // empty vector.
        if ( textLines != null )           // dispose lines when entering a new state
        {
            textLines.removeAllElements();
        }

        switch ( state )
        {
            case 1:         // help text screen
            
                // Help state: five lines at a time of the wrapped help text.
                visibleLines = 5;
                textLines = wrapText( TextTable.getText( (short)298 ), screenWidth );

                break;
            case 2:

                // State 2 uses the same five-line window, with its own text above the two items.
                visibleLines = 5;
                textLines = wrapText( TextTable.getText( (short)295 ), screenWidth );

                break;
            default:

                break;
        }

        repaint();
    }

	//
    // walk the menu
	//

    public final void keyPressed( int keyCode )
    {
        // Action codes: 1 to 4 are up, down, left and right, 5 is fire, and 101, 102 and 103 are
        // the host's menu, select and back keys. 0 means no mapping.
        int action = 0;        // no action
        int code;      

        // remap keys if possible to what we need
        if(Math.abs(keyCode) == Math.abs(MoreGames.instance.host.getSelectKey()))
        {
            // Key codes are compared by magnitude, so a host code matches whether the device
            // reports it as positive or negative. The host keys are tested before getGameAction,
            // so they win over any game action on the same key.
            action = 102; 
        } 
        else if(Math.abs(keyCode) == Math.abs(MoreGames.instance.host.getBackKey()))
        {
            action = 103; 
        }
        else if(Math.abs(keyCode) == Math.abs(MoreGames.instance.host.getMenuKey()))
        {
            action = 101; 
        }
        else if ( ( code = getGameAction( keyCode ) ) == UP ) {
            action = 1;
        } else if ( code == DOWN ) {
            action = 2;
        } else if ( code == LEFT ) {
            action = 3;
        } else if ( code == RIGHT ) {
            action = 4;
        } else if ( code == FIRE ) {
            action = 5;
        }
        
	    handleAction((short) action);
    }

    public final void keyReleased( int keyCode )
    {
        // Any key release clears both arrow flags. The arrows stay unshifted until the next blink
        // or arrow key.
        leftPressed = false;
        rightPressed = false;

        repaint();
    }

    private void handleAction( short action )
    {
        switch ( action )
        {
            case 1:         // up

                if ( state == 0 )
                {
                    // Wraps upward. For example, with itemCount 2 and the selection at 0, it moves
                    // to 1.
                    selectedItem = (byte)( ( selectedItem > 0 )   ?   selectedItem - 1 : itemCount - 1 );
                } 
                else if ( state == 2 )    // textbox
                {
                    // State 2 has exactly two items, so both up and down just toggle between 0 and
                    // 1.
                    if ( selectedItem == 0 )
                    {
                        selectedItem = 1;
                    } 
                    else               // menu items
                    {
                        selectedItem = 0;
                    }
                }

                break;

            case 2:         // down

                if ( state == 0 )
                {
                    // Wraps downward. For example, with itemCount 2 and the selection at 1, the
                    // test 1 > 0 sends it back to 0.
                    selectedItem = (byte)( ( selectedItem > itemCount - 2 ) ? 
                                            0 : 
                                            selectedItem + 1 );
                } 
                else if ( state == 2 )    // descriptive text textbox
                {
                    if ( selectedItem == 0 )
                    {
                        selectedItem = 1;
                    } 
                    else               // menu items
                    {
                        selectedItem = 0;
                    }
                }

                break;

            case 3:         // left
               
                // Shifts the left arrow outward until keyReleased. This also happens in states
                // where the arrows are not drawn.
                leftPressed = true;

                if ( state == 0 )
                {
                    // For example, with 4 entries, left from 0 goes to 3.
                    selectedGame   =   (byte)(   (selectedGame > 0) ? selectedGame - 1 : MoreGames.gameIds.length - 1   );
                }

                break;

            case 4:         // right

                rightPressed = true;

                if ( state == 0 )
                {
                    // For example, with 4 entries, right from 3 goes back to 0.
                    selectedGame   =   (byte)(   (selectedGame > MoreGames.gameIds.length - 2) ? 0 : selectedGame + 1   );
                }

                break;

            case 5:         // fire
            case 102:        // simulated enter/select keypress

                if ( state == 0 )
                {
                    // In modes 0 and 1, fire always opens the help text. In modes 2 and 3, the
                    // last item is tested against the secondary URL before item 0 is tested
                    // against the primary one. When only one item is shown, a secondary URL
                    // therefore wins. In mode 3, an item with no usable URL falls through to help.
                    if ( MoreGames.mode != 2 && MoreGames.mode != 3 )            // "more game help"
                    {
                        setState( (byte)1 );

                    } else if (  selectedItem == itemCount - 1          // secondary URL
                             && MoreGames.secondaryUrls[ selectedGame ] != null
                             && !MoreGames.secondaryUrls[ selectedGame ].equals( "" ) )
                    {
                        pendingUrl = MoreGames.secondaryUrls[ selectedGame ];
                        setState( (byte)2 );

                    } else if (   selectedItem == 0                     // primary URL
                               && MoreGames.primaryUrls[ selectedGame ] != null
                               && !MoreGames.primaryUrls[ selectedGame ].equals( "" ) )
                    {
                        pendingUrl = MoreGames.primaryUrls[ selectedGame ];
                        setState( (byte)2 );

                    } else if ( MoreGames.mode == 3 ) {

                        setState( (byte)1 );
                    }
                }
                else if ( state == 2 )
                {
                    // Item 0 passes the stored link to the host. Item 1 returns to the carousel.
                    if ( selectedItem == 0 )
                        MoreGames.instance.host.launchGame( pendingUrl );
                    else
                        setState( (byte)0 );
                }

                break;

            case 101:        // simulated menu keypress
            case 103:        // simulated back keypress

                // In the carousel, menu and back both hand control to the host's menu. In the
                // other two states they return to state 0.
                if ( state == 0 )
                {
                    MoreGames.instance.host.showMenu();
                }
                else if ( state == 2   ||   state == 1 )
                {
                    setState( (byte)0 );
                }

                break;
            default:

                break;        
        }

        // Repaints after every action, including unmapped keys that did nothing.
        repaint();
    }
}
