/*
 * With MoreGames-Mode off, no games are built and gameIds stays null.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesOffTest {

    @Test
    public void modeOffGivesNoGamesAndSelectStaysOnTheHost() throws Exception {
        Device.start("MoreGames-Mode: off");
        assertFalse(MoreGames.instance.hasGames);
        assertNull(MoreGames.gameIds);
        // Select gives keyBits 256, but GameHost opens More Games only while hasGames is true.
        Device.press(-6);
        assertTrue(Device.current() instanceof GameHost);
    }
}
