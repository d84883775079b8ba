/*
 * Checks that removing LOG's only URL attribute disables that fourth game in wap mode.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MoreGamesNoUrlTest {

    @Test
    public void wapLeavesAGameWithNoUrlDisabled() throws Exception {
        Device.start("MoreGames-Secondary-LOG:");
        assertArrayEquals(new boolean[] { true, true, true, false }, MoreGames.enabled);
    }
}
