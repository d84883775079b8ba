package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * The shipped JAD: mode wap, four known games and one unknown id.
 */
public class MoreGamesTest {

    @BeforeClass
    public static void startDevice() throws Exception {
        Device.start();
    }

    @Test
    public void listHasTheKnownGamesWithTheirOwnUrls() {
        // Mode wap is stored as 2.
        assertEquals(2, MoreGames.mode);
        // The unknown id in the JAD is dropped. LOG keeps its place with a null primary URL and a
        // secondary one only.
        assertArrayEquals(new String[] { "BLOCKD", "SIMSOC", "TETRIS", "LOG" }, MoreGames.gameIds);
        assertArrayEquals(new String[] { "http://localhost/get/blockd", "http://localhost/get/simsoc",
                "http://localhost/get/tetris", null }, MoreGames.primaryUrls);
        assertArrayEquals(new String[] { "http://localhost/demo/blockd", "http://localhost/demo/simsoc",
                "http://localhost/demo/tetris", "http://localhost/log" }, MoreGames.secondaryUrls);
    }

    @Test
    public void theChosenBarsUrlReachesTheDevice() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<String>();
        // MicroEmulator reports each platform request as a message whose text ends with the URL.
        Message.addListener((level, title, text, throwable) -> requests.add(text));

        Device.press(-6);                   // select on the host screen: More Games, first game
        assertTrue(Device.current() instanceof MenuCanvas);
        Device.press(-3);                   // left wraps to the last game, LOG
        Device.press(-4);                   // right wraps back to BLOCKD
        Device.press(-4);                   // SIMSOC
        Device.press(-2);                   // down to the secondary bar
        Device.press(-5);                   // FIRE: the page before launch
        Device.press(-2);                   // its second choice goes back to the game page
        Device.press(-5);                   // the game page, on its first bar again
        Device.press(-2);
        Device.press(-5);
        Device.press(-5);                   // first choice: go on
        // Waits up to 100 × 50 ms = 5 s for the request.
        for (int i = 0; i < 100 && requests.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Exactly one: the first visit to the page before launch went back and requested nothing.
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).endsWith(": http://localhost/demo/simsoc"));

        Device.press(-7);                   // back to the game page
        Device.press(-7);                   // back to the host screen
        assertTrue(Device.current() instanceof GameHost);
    }
}
