package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.ea.pqrs.pqrsmidlet;

/**
 * Platform layer: the program's one GameCanvas, shown while no other screen is. The game is not
 * part of this project, so its own screen only offers the More Games entry.
 */
public class GameHost extends GameCanvas {

    /**
     * One flag for the whole program: start and showNotify clear it, hideNotify sets it.
     */
    private static boolean paused = false;

    private MoreGames moreGames = null;

    /**
     * Runs from the MIDlet's constructor, after pqrsmidlet.instance is set.
     */
    public GameHost() {
        // Built here, so MoreGames.instance.host is this canvas from the first screen on.
        moreGames = new MoreGames(this);
    }

    /**
     * Called at the first start and at each resume.
     */
    public void start() {
        paused = false;
        // The device hides a screen that is set current again, which would pause it at once.
        if (getDisplay().getCurrent() != this) {
            getDisplay().setCurrent(this);
        }
    }

    /**
     * Called by pauseApp, and by the device when another screen covers this canvas.
     */
    public void hideNotify() {
        paused = true;
    }

    protected void showNotify() {
        paused = false;
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Stops and releases the sound player.
     */
    public static void shutdown() {
        // The sound stops before its player is closed; loadedSound goes back to -1 because no
        // player holds a sound any more.
        stopSound();
        if (player != null) {
            player.close();
            player = null;
            loadedSound = -1;
        }
    }

    public Display getDisplay() {
        return Display.getDisplay(pqrsmidlet.instance);
    }

    /**
     * An application attribute from the JAD or the manifest, or null.
     */
    public String readProperty(String name) {
        return pqrsmidlet.instance.getAppProperty(name);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getSelectKey() {
        // The left soft key; the tests press -6 as select on this screen.
        return -6;
    }

    public int getBackKey() {
        // The right soft key, which the tests press to go back.
        return -7;
    }

    public int getMenuKey() {
        return -8;
    }

    /**
     * Hands the URL to the device, and exits when the device must close the MIDlet first.
     */
    public void launchGame(String url) {
        try {
            // True when the device can serve the request only after the MIDlet exits. Any
            // exception is swallowed, so a URL the device refuses leaves the program running.
            if (pqrsmidlet.instance.platformRequest(url)) {
                pqrsmidlet.instance.destroyApp(true);
                pqrsmidlet.instance.notifyDestroyed();
            }
        } catch (Exception e) {
        }
    }

    public void showMenu() {
        getDisplay().setCurrent(this);
    }

    public void keyPressed(int keyCode) {
        // This must run first, because it sets the keyBits read below.
        super.keyPressed(keyCode);
        // The select soft key (256) or FIRE (16) opens More Games.
        if ((keyBits == 256 || keyBits == 16) && moreGames.hasGames) {
            moreGames.show();
        }
    }

    public void paint(Graphics g) {
        g.setColor(0xffffff);
        // The whole screen is cleared on every paint; the texts show only when there are games to
        // offer.
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (moreGames.hasGames) {
            g.setColor(0x000000);
            g.drawString(TextTable.getText((short) 289), halfWidth, halfHeight, Graphics.BASELINE | Graphics.HCENTER);
            g.drawString(TextTable.getText((short) 294), 2, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
