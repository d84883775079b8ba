/*
 * Checks the first start: the host canvas is current and is the same object held by
 * pqrsmidlet.host and MoreGames.instance, with games found.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ea.pqrs.pqrsmidlet;

public class StartTest {

    @Test
    public void startShowsTheHostCanvasWithMoreGamesBuilt() throws Exception {
        Device.start();
        assertTrue(Device.current() instanceof GameHost);
        assertSame(pqrsmidlet.host, Device.current());
        assertSame(pqrsmidlet.host, MoreGames.instance.host);
        assertTrue(MoreGames.instance.hasGames);
    }
}
