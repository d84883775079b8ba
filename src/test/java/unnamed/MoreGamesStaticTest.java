/*
 * Starts with MoreGames-Mode static, read as mode 1, and walks the help page flow of MenuCanvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class MoreGamesStaticTest {

    @Test
    public void modeStaticOpensTheHelpPageOnFire() throws Exception {
        Device.start("MoreGames-Mode: static");
        assertEquals(1, MoreGames.mode);
        Device.press(-5);                   // FIRE on the host screen opens More Games
        MenuCanvas menu = (MenuCanvas) Device.current();
        // state is private, so reflection reads it: FIRE takes it from 0 to 1, and -7 returns it
        // to 0.
        Field state = MenuCanvas.class.getDeclaredField("state");
        state.setAccessible(true);
        assertEquals((byte) 0, state.get(menu));
        Device.press(-5);
        assertEquals((byte) 1, state.get(menu));
        Device.press(-7);
        assertEquals((byte) 0, state.get(menu));
    }
}
