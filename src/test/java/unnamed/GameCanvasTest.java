/*
 * Drives GameCanvas's static services on a running device, with GameHost as the current canvas:
 * key events, clipped and mirrored drawing into offscreen images, the sound player from start to
 * close, and record storage. The tests share GameCanvas's static fields, so each sets up what it
 * reads and leaves keys reset and sound stopped.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ea.pqrs.pqrsmidlet;

/**
 * GameCanvas's services as the program joins them: GameHost is the canvas the device shows.
 */
public class GameCanvasTest {

    /**
     * Starts the emulator once for the class from the unchanged built JAD, so GameHost is current
     * before any test runs.
     */
    @BeforeClass
    public static void startDevice() throws Exception {
        Device.start();
    }

    @Test
    public void deviceKeysReachTheCanvas() throws Exception {
        // KEY_NUM1 gives keyBits 2048, and lastKeyCode keeps the raw code.
        Device.press(Canvas.KEY_NUM1);
        assertEquals(2048, GameCanvas.keyBits);
        assertEquals(Canvas.KEY_NUM1, GameCanvas.lastKeyCode);
        assertEquals(-1, GameCanvas.lastKeyBits);     // cleared on release; keyBits stays

        Device.press(-1);                               // up arrow: the game action is kept
        assertEquals(4, GameCanvas.keyBits);
        // lastKeyCode holds Canvas.UP, not the raw -1, while keyBits becomes 4.
        assertEquals(Canvas.UP, GameCanvas.lastKeyCode);

        Device.press(-7);                               // right soft key
        assertEquals(512, GameCanvas.keyBits);
        assertEquals(-7, GameCanvas.lastKeyCode);

        Device.press(-10);                              // ignored
        // Both fields still hold the values from -7, so an unmapped code changes neither.
        assertEquals(512, GameCanvas.keyBits);
        assertEquals(-7, GameCanvas.lastKeyCode);

        GameCanvas.resetKeys();
        assertEquals(-1, GameCanvas.keyBits);
        assertEquals(-1, GameCanvas.lastKeyBits);
        assertEquals(-1, GameCanvas.lastKeyCode);
        // GameHost opens More Games only on keyBits 256 or 16, which none of these presses gave.
        assertTrue(Device.current() instanceof GameHost);
    }

    /**
     * Masks off alpha so the pixel compares as 0xRRGGBB.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void drawImageClippedDrawsTheCellInsideTheClipOnly() {
        // Cell 0 (x 0 to 7) is green; cell 1 (x 8 to 15) is blue with a red top left quarter.
        Image source = Image.createImage(16, 8);
        Graphics s = source.getGraphics();
        s.setColor(0x00ff00);
        s.fillRect(0, 0, 8, 8);
        s.setColor(0x0000ff);
        s.fillRect(8, 0, 8, 8);
        s.setColor(0xff0000);
        s.fillRect(8, 0, 4, 4);

        // A new mutable image starts white, which the later 0xffffff checks rely on.
        Image target = Image.createImage(40, 40);
        Graphics g = target.getGraphics();
        // The first flag mirrors left to right and the second top to bottom: at x 24 the red
        // quarter lands on x 28 to 31, hence the check at 31.
        GameCanvas.drawImageClipped(g, source, 4, 4, 8, 0, 8, 8, false, false);
        GameCanvas.drawImageClipped(g, source, 24, 4, 8, 0, 8, 8, true, false);
        GameCanvas.drawImageClipped(g, source, 4, 24, 8, 0, 8, 8, false, true);
        GameCanvas.drawImageClipped(g, source, 24, 24, 8, 0, 8, 8, true, true);
        assertEquals(40, g.getClipWidth());             // the clip is restored

        int[][] redCorner = { { 4, 4 }, { 31, 4 }, { 4, 31 }, { 31, 31 } };
        int[][] opposite = { { 11, 11 }, { 24, 11 }, { 11, 24 }, { 24, 24 } };
        for (int i = 0; i < 4; i++) {
            assertEquals("draw " + i, 0xff0000, pixel(target, redCorner[i][0], redCorner[i][1]));
            assertEquals("draw " + i, 0x0000ff, pixel(target, opposite[i][0], opposite[i][1]));
        }
        assertEquals(0xffffff, pixel(target, 3, 4));    // green cell 0 would land here unclipped
        assertEquals(0xffffff, pixel(target, 12, 4));

        // A 4 by 4 clip at the origin confines the fill to x and y 0 to 3, so (3,3) turns black
        // while (4,3) stays white.
        GameCanvas.setClipRect(g, 0, 0, 4, 4);
        g.setColor(0x000000);
        g.fillRect(0, 0, 40, 40);
        assertEquals(0x000000, pixel(target, 3, 3));
        assertEquals(0xffffff, pixel(target, 4, 3));
        // resetClip widens the clip to the whole image again, so the next fill reaches the far
        // corner.
        GameCanvas.resetClip(g);
        g.fillRect(0, 0, 40, 40);
        assertEquals(0x000000, pixel(target, 39, 39));
    }

    /** A MIDI file with one note. */
    private static final byte[] MIDI = {
        'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
        'M', 'T', 'r', 'k', 0, 0, 0, 13,
        0, (byte) 0x90, 60, 100, 96, (byte) 0x80, 60, 0, 0, (byte) 0xff, 0x2f, 0, 0 };

    @Test
    public void soundPlaysStopsAndGetsLouder() throws Exception {
        GameCanvas.allocateSounds(2);
        GameCanvas.setSoundData(MIDI, (byte) 0);
        GameCanvas.playSound((byte) 0, false);
        Player player = GameCanvas.player;
        assertEquals(Player.STARTED, player.getState());
        assertEquals(0, GameCanvas.currentSound);

        GameCanvas.stopSound();
        assertNotEquals(Player.STARTED, player.getState());
        assertEquals(-1, GameCanvas.currentSound);

        GameCanvas.playSound((byte) 0, true);
        assertSame(player, GameCanvas.player);          // the same sound reuses its player
        assertEquals(Player.STARTED, player.getState());
        // However many of the six calls pass the top, volumeLevel holds at 100.
        for (int i = 0; i < 6; i++) {
            GameCanvas.increaseVolume();
        }
        assertEquals(100, GameCanvas.volumeLevel);     // and no higher
        GameCanvas.stopSound();
    }

    @Test
    public void noSoundStartsWhileMutedOrPausedAndShutdownStopsIt() throws Exception {
        GameCanvas.allocateSounds(1);
        GameCanvas.setSoundData(MIDI, (byte) 0);
        GameCanvas.setMusicEnabled(false);
        GameCanvas.playSound((byte) 0, true);
        assertEquals(-1, GameCanvas.currentSound);
        GameCanvas.setMusicEnabled(true);

        GameCanvas.playSound((byte) 0, true);
        Player player = GameCanvas.player;
        assertEquals(Player.STARTED, player.getState());
        // Marks the host paused, as pauseApp would.
        pqrsmidlet.host.hideNotify();
        GameCanvas.playSound((byte) 0, true);           // paused: stops the player, starts nothing
        assertNotEquals(Player.STARTED, player.getState());
        pqrsmidlet.host.start();                        // resumed, as startApp does
        // Lets the display events the resume queued run first.
        Device.settle();

        GameCanvas.playSound((byte) 0, true);
        assertEquals(Player.STARTED, player.getState());
        // shutdown closes the player and drops GameCanvas.player, but the local reference still
        // shows its CLOSED state.
        GameHost.shutdown();
        assertEquals(Player.CLOSED, player.getState());
    }

    @Test
    public void recordsAreWrittenOverwrittenReadAndDeleted() {
        // Device.start asks the emulator to keep records in memory, so nothing is left from an
        // earlier run.
        GameCanvas.saveRecords(new byte[] { 1, 2, 3 }, "save", 2);
        assertArrayEquals(new byte[] { 1, 2, 3 }, GameCanvas.readRecord("save", 2));
        // Saving again under the same name and number replaces the bytes rather than adding to
        // them.
        GameCanvas.saveRecords(new byte[] { 4 }, "save", 2);
        assertArrayEquals(new byte[] { 4 }, GameCanvas.readRecord("save", 2));
        GameCanvas.deleteRecord("save", 2);
        assertNull(GameCanvas.readRecord("save", 2));
    }
}
