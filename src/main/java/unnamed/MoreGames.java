package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Builds the "more games" list from application properties, then stores it in static arrays that
 * MenuCanvas reads by index, with gameIds, primaryUrls, secondaryUrls, enabled and images all the
 * same length.
 */
public final class MoreGames
{
    private MenuCanvas              canvas = null;      // MenuCanvas instance

    public GameHost                 host = null;        // GameHost instance

    public Image                    images[] = null;    // array of Image

    public static String            gameIds[] = null;   // array of String

    public static String            primaryUrls[] = null;
    public static String            secondaryUrls[] = null;
    public static boolean           enabled[] = null;

    public boolean                  hasGames = false;   // is there games in the "more games" list?

    public static byte              mode = 0;           // 0 = off, 1 = MIDP1.0 mode, 2 = MIDP2.0 mode, 3 = wapstatic mode

    public static MoreGames         instance = null;    // for callback puroses 

    public static int               gameCount = 0;      // number of games

    private static byte             midpLevel = 1;      // 0 = 1.0, 1 = 2.0, 2 = 1.0 + 3rd party


    /**
     * Accepts only the four ids listed here; any other id in the property list is dropped while
     * parsing.
     */
    private static boolean isKnownGame( String gameId )
    {
        if ( gameId.equals( "BLOCKD" ) ) {
            return( true );
        }

        if ( gameId.equals( "SIMSOC" ) ) {
            return( true );
        }

        if ( gameId.equals( "TETRIS" ) ) {
            return( true );
        }

        if ( gameId.equals( "LOG" ) ) {
            return( true );
        }

        return( false );
    }


    //
    // Constructor
    //
    public MoreGames( GameHost host )
    {
        instance = this;          // for callback purposes
    
        this.host = host;         // reference the GameHost instance
    
        host.getDisplay();        // display reference

        canvas = new MenuCanvas(); 

        // determine if the device is MIDP 1.0 or 2.0
        String s  = "";

        // Only the exact string "MIDP-1.0" lowers the level; a missing or other profile keeps the
        // default of 1.
        if ( ( s = host.readProperty( "MicroEdition-Profile" ) ) != null )
        {
            if ( s.equals( "MIDP-1.0" ) ) {
                midpLevel = 0;
            }
        }

        // determine if a MIDP 1.0 device has 3rd party extensions
        if ( midpLevel == 0 )
        {
            // Finding this class marks a MIDP 1.0 device as having extensions (level 2); if the
            // lookup throws, the level stays 0.
            try {
                Class.forName( "com.sprintpcs.util.System" );
                midpLevel = 2;
            } catch ( Exception e ) { }
        }

        // Must run after midpLevel is settled, because the mode choice depends on it.
        loadGames();              // load the JAD file attributes
    }


    //
    // loadGames() - load the JAD file attributes
    //


    private void loadGames()
    {
        String s = "";

        // A missing property or "off" leaves mode at 0 and every array null, so hasGames stays
        // false.
        if ( ( s = host.readProperty( "MoreGames-Mode" ) ) != null
          && !s.equals( "off" ) )
        {
            // "wapstatic" maps to mode 1 only on plain MIDP 1.0; on other levels it falls through
            // to mode 3. "wap" is ignored on plain MIDP 1.0, which returns with mode 0.
            if (  s.toLowerCase().equals( "static" )
              || (s.toLowerCase().equals( "wapstatic" ) && midpLevel == 0) ) {
                mode = 1;           // MIDP 1.0 mode (downward compatible)
            } else if (  s.toLowerCase().equals( "wap" ) 
                     && midpLevel != 0 ) {
                mode = 2;           // MIDP 2.0 mode
            } else if (  s.toLowerCase().equals( "wapstatic" ) ) {
                mode = 3;
            } else {
                return;             // default behavior = off
            }

            gameIds = parseGameList( host.readProperty( "MoreGames-List" ) );

            if ( gameIds != null 
              && gameIds.length > 0 )
            {
                gameCount = gameIds.length;
                hasGames = true;

                // read in all the attributes of each game
                images = new Image[ gameIds.length ];
                primaryUrls = new String[ gameIds.length ];
                secondaryUrls = new String[ gameIds.length ];
                enabled = new boolean[ gameIds.length ];

                for ( int i = 0; i < gameIds.length; i++ )
                {
                    primaryUrls[ i ]   =   host.readProperty( "MoreGames-Primary-" + gameIds[ i ] );
                    secondaryUrls[ i ] =   host.readProperty( "MoreGames-Secondary-" + gameIds[ i ] );

                    // The test uses the original case of s, so an entry is disabled only when the
                    // value is exactly "wap" and neither URL is present.
                    if ( primaryUrls[ i ] == null   &&   secondaryUrls[ i ] == null
                      && s.equals( "wap" ) )
                    {
                        enabled[ i ] = false;
                    } else {
                        enabled[ i ] = true;
                    }

                    // A missing or unreadable image leaves a null slot; MenuCanvas draws and
                    // measures these images inside try blocks.
                    try { images[ i ] = Image.createImage( "/moregames/" 
                                                          + gameIds[ i ].toLowerCase() 
                                                          + ".png" );
                    } catch ( Exception e ) { }
                }
            } else {
                hasGames = false;       // no "more games" defined
            }
        }
    }


    //
    // parseGameList() - convert string to array of strings
    //


    private static String[] parseGameList( String text )
    {
        // Returns null for a missing or empty list; loadGames treats null the same as a list with
        // no known ids.
        if ( text == null      // no list given or empty list
          || text.equals( "" ) )
        {
            return( null );
        }

        String s =  null;
        Vector v =  new Vector();
        String games[] = null;

        // tokenize list
        do
        {
            if ( text.indexOf( ',' ) != -1 )
            {
                s = text.substring( 0, text.indexOf( ',' ) );

                // Each token is checked by isKnownGame and also by a substring match against the
                // fixed list; an unknown token is skipped, not rejected.
                if ( isKnownGame( s ) 
                  && "BLOCKD,SIMSOC,TETRIS,LOG".indexOf( s ) != -1 )
                {
                    v.addElement( s );
                }

                // An empty token, as in "A,,B", fails both checks and is skipped.
                text = text.substring( text.indexOf( ',' ) + 1 );        // cut off parsed part
            } else {
                s = text;

                if ( isKnownGame( s ) 
                  && "BLOCKD,SIMSOC,TETRIS,LOG".indexOf( s ) != -1 )
                {
                    v.addElement( s );
                }

                text = null;
            }
        } while ( text != null );


        games = new String[ v.size() ];

        for ( int i = 0; i < games.length; i++ )
        {
            games[ i ] = (String)v.elementAt( i );
        }

        return( games );
    }




    //
    // show() - display the More Games menu.
    //
    public final void show()
    {
        canvas.initialize();      // init the canvas and start its thread

        host.getDisplay().setCurrent( canvas );
    }
}
