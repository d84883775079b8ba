/*
 * Abstract full-screen canvas whose static state is shared across the game: key presses become bit
 * flags, images are drawn through a saved-and-restored clip, one reusable media Player plays
 * stored sound bytes, and byte arrays are kept in one record store per name and slot. The
 * constructor has to run first, because it records the screen size and creates the buffer that
 * every record-store method uses to build store names. For sound, allocateSounds and setSoundData
 * fill soundData before playSound, because the length check in playSoundInternal reads the array
 * outside any try block.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Subclasses supply paint; everything else here is static, so all instances share the same key,
 * sound and clip state.
 */
public abstract class GameCanvas extends Canvas {

    // Audio
    public static final String[] SOUND_MIME_TYPES = {"audio/midi", "audio/x-wav", "audio/mp3", "audio/x-tone-seq"};
    /**
     * -1 means no sound is playing; it is set only after start succeeds.
     */
    public static byte currentSound = -1;
    /**
     * Index whose bytes the current Player was built from; the Player is rebuilt only when a
     * different index is requested.
     */
    public static byte loadedSound = -1;
    public static boolean sfxEnabled = true;
    public static boolean musicEnabled = true;
    /**
     * Level on the VolumeControl 0 to 100 scale, changed in steps of 10 by increaseVolume.
     */
    public static short volumeLevel = 60;
    public static Player player = null;
    public static byte[][] soundData = null;
    public static VolumeControl volumeControl = null;

    // Input
    public static int keyBits = 0xFFFFFFFF;
    /**
     * Both key fields start at -1 (all bits set), the same value that resetKeys and keyReleased
     * write.
     */
    public static int lastKeyBits = 0xFFFFFFFF;
    /**
     * Holds a raw key code for the listed keys, but the game action for any other key.
     */
    public static int lastKeyCode = -1;
    public static long timeMarker = -1L;

    // Graphics
    public static Image[] images = null;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int halfWidth = 0;
    public static int halfHeight = 0;

    // Sound mapping
    public static final byte[] soundIndexMap = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    public static final String[] SOUND_FILES = {
        "a", "genblock1.wav", "genblock2.wav", "genblock3.wav",
        "goalactivate.wav", "levelwin.wav", "levellose.wav",
        "pointsgain.wav", "pointslost.wav", "bombactivate.wav"
    };
    /**
     * Each entry indexes SOUND_MIME_TYPES for the matching SOUND_FILES slot; 1 selects the wav
     * type.
     */
    public static final byte[] soundMimeIndexes = {0, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    // Record storage
    public static StringBuffer recordNameBuffer = null;

    // Clip saved by setClipRect
    private static short savedClipX;
    private static short savedClipY;
    private static short savedClipWidth;
    private static short savedClipHeight;

    public GameCanvas() {
        // Full-screen mode is switched on before getWidth and getHeight, so the stored size covers
        // the whole display; for example, 240 wide gives halfWidth 120.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
        // Reused by every record-store call to build the store name without allocating a new
        // buffer each time.
        recordNameBuffer = new StringBuffer(15);
    }

    /**
     * Called once when key is pressed.
     */
    public void keyPressed(int keyCode) {
        // Key code -10 is ignored completely, so the key state is left as it was.
        if (keyCode == -10) {
            return;
        }
        // Each listed key replaces keyBits with a single flag, except KEY_NUM9, which writes 0.
        // The flags are not ORed, so only the latest key is held.
        switch (keyCode) {
            case -6:
                keyBits = 256;
                lastKeyCode = keyCode;
                break;
            case -7:
                keyBits = 512;
                lastKeyCode = keyCode;
                break;
            case KEY_POUND:
                keyBits = 128;
                lastKeyCode = keyCode;
                break;
            case KEY_STAR:
                keyBits = 64;
                lastKeyCode = keyCode;
                break;
            case KEY_NUM0:
                keyBits = 1024;
                lastKeyCode = keyCode;
                break;
            case KEY_NUM1:
                keyBits = 2048;
                lastKeyCode = keyCode;
                break;
            case KEY_NUM2:
                keyBits = 4;
                lastKeyCode = keyCode;
                break;
            case KEY_NUM3:
                keyBits = 4096;
                lastKeyCode = keyCode;
                break;
            case KEY_NUM4:
                keyBits = 1;
                lastKeyCode = keyCode;
                break;
            case KEY_NUM5:
                keyBits = 16;
                lastKeyCode = keyCode;
                break;
            case KEY_NUM6:
                keyBits = 2;
                lastKeyCode = keyCode;
                break;
            case KEY_NUM7:
                keyBits = 32;
                lastKeyCode = keyCode;
                break;
            case KEY_NUM8:
                keyBits = 8;
                lastKeyCode = keyCode;
                break;
            case KEY_NUM9:
                keyBits = 0;
                lastKeyCode = keyCode;
                break;
            default:
                // The arrow keys and FIRE reuse the same flags as 4, 6, 2, 8 and 5. For any other
                // game action keyBits keeps its previous value.
                switch (getGameAction(keyCode)) {
                    case UP:
                        keyBits = 4;
                        break;
                    case LEFT:
                        keyBits = 1;
                        break;
                    case RIGHT:
                        keyBits = 2;
                        break;
                    case DOWN:
                        keyBits = 8;
                        break;
                    case FIRE:
                        keyBits = 16;
                        break;
                    default:
                }
                lastKeyCode = getGameAction(keyCode);
                break;
        }
        // lastKeyBits copies the flags for this press; keyReleased clears only this copy and
        // leaves keyBits set.
        lastKeyBits = keyBits;
    }

    /**
     * Called once when key is released.
     */
    public void keyReleased(int keyCode) {
        lastKeyBits = -1;
    }

    /**
     * Reset all key state.
     */
    public static final void resetKeys() {
        // -1 sets every bit, matching the field initial values.
        keyBits = -1;
        lastKeyBits = -1;
        lastKeyCode = -1;
    }

    /**
     * Paint method to be overridden by subclasses.
     */
    public abstract void paint(Graphics g);

    /**
     * Draw clipped image with optional flip.
     */
    public static final void drawImageClipped(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height, boolean mirrorHorizontal, boolean mirrorVertical) {
        // The unmirrored path draws the whole image shifted, so the clip exposes only the source
        // rectangle. With srcX 16, srcY 8, x 100 and y 50, the image origin lands at (84, 42) and
        // pixel (16, 8) appears at (100, 50).
        if (!mirrorHorizontal && !mirrorVertical) {
            setClipRect(graphics, x, y, width, height);
            graphics.drawImage(image, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
            restoreClip(graphics);
        } else {
            setClipRect(graphics, x, y, width, height);
            int transform = 0;
            // Horizontal sets TRANS_MIRROR (2) and vertical ORs in TRANS_MIRROR_ROT180 (1). Both
            // together give 3, which is TRANS_ROT180, and that equals flipping both ways.
            if (mirrorHorizontal) {
                transform = Sprite.TRANS_MIRROR;
            }
            if (mirrorVertical) {
                transform |= Sprite.TRANS_MIRROR_ROT180;
            }
            graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, Graphics.LEFT | Graphics.TOP);
            restoreClip(graphics);
        }
    }

    /**
     * Set clipping rectangle.
     */
    public static final void setClipRect(Graphics graphics, int x, int y, int width, int height) {
        // Only one clip is saved, so a second setClipRect before restoreClip overwrites it. The
        // values are stored as shorts.
        savedClipX = (short) graphics.getClipX();
        savedClipY = (short) graphics.getClipY();
        savedClipWidth = (short) graphics.getClipWidth();
        savedClipHeight = (short) graphics.getClipHeight();
        // clipRect intersects with the current clip, so the result is never larger than the clip
        // already set.
        graphics.clipRect(x, y, width, height);
    }

    /**
     * Restore previous clipping rectangle.
     */
    private static void restoreClip(Graphics graphics) {
        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    /**
     * Reset clipping to full screen.
     */
    public static final void resetClip(Graphics graphics) {
        // Uses the size captured in the constructor, not the Graphics object.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Allocate sound data array.
     */
    public static final void allocateSounds(int count) {
        // Discards all earlier sound bytes; the player and loadedSound are left as they are.
        soundData = new byte[count][];
        currentSound = -1;
    }

    /**
     * Set sound data at index.
     */
    public static final void setSoundData(byte[] data, byte index) {
        try {
            // An index outside the array, or an unallocated array, is swallowed silently.
            soundData[index] = data;
        } catch (Exception e) {
        }
    }

    /**
     * Play sound.
     */
    public static final void playSound(byte soundIndex, boolean loop) {
        // soundIndex is mapped twice: through soundIndexMap to a data slot, then through
        // soundMimeIndexes to the content type index.
        playSoundInternal(soundIndexMap[soundIndex], soundMimeIndexes[soundIndexMap[soundIndex]], loop);
    }

    /**
     * Internal sound playback.
     */
    public static final void playSoundInternal(byte soundIndex, byte mimeIndex, boolean loop) {
        // Pausing stops any running player even when the request itself will be refused below.
        if (GameHost.isPaused() && player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
        // Playback needs both sfxEnabled and musicEnabled, an index in range, no pause and data
        // present; otherwise nothing changes.
        if (!sfxEnabled || !musicEnabled || soundIndex >= soundData.length || 
            GameHost.isPaused() || soundData[soundIndex] == null) {
            return;
        }
        // Stops and rewinds the current player first, so a reused Player starts from the
        // beginning.
        stopSound();
        try {
            if (soundIndex != loadedSound) {
                // The old Player is deallocated and closed before a new one is created, so only
                // one exists at a time.
                if (player != null) {
                    player.deallocate();
                    player.close();
                    player = null;
                }
                loadedSound = soundIndex;
                ByteArrayInputStream stream = new ByteArrayInputStream(soundData[soundIndex]);
                // mimeIndex selects the content type from SOUND_MIME_TYPES, so it must stay within
                // 0 to 3.
                player = Manager.createPlayer(stream, SOUND_MIME_TYPES[mimeIndex]);
                player.realize();
                player.prefetch();
            }
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            volumeControl.setLevel(volumeLevel);
            // A loop count of -1 repeats without end; 1 plays once.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
            currentSound = soundIndex;
        } catch (Exception e) {
            // Nothing counts as loaded after a failure, so the next request builds a new Player.
            loadedSound = -1;
        }
    }

    /**
     * Stop currently playing sound.
     */
    public static final void stopSound() {
        currentSound = -1;
        try {
            if (player != null) {
                player.stop();
                // Rewinding to zero lets the same Player be started again without rebuilding it.
                player.setMediaTime(0L);
                currentSound = -1;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Increase volume level.
     */
    public static final void increaseVolume() {
        // Starting from 60, four calls reach 100; after that the level stays at 100.
        if (volumeLevel != 100) {
            volumeLevel += 10;
            applyVolume();
        }
    }

    /**
     * Apply current volume level.
     */
    private static final void applyVolume() {
        // A level changed while nothing is playing is applied by playSoundInternal on the next
        // start.
        if (currentSound != -1 && player != null) {
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            volumeControl.setLevel(volumeLevel);
        }
    }

    /**
     * Enable or disable music.
     */
    public static final void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    /**
     * Save records to record store.
     */
    public static final void saveRecords(byte[] data, String name, int slot) {
        // Writes the whole array.
        writeRecordStore(data, data.length, name, slot);
    }

    /**
     * Write to record store.
     */
    public static final void writeRecordStore(byte[] data, int length, String name, int slot) {
        RecordStore store = null;
        try {
            recordNameBuffer.delete(0, recordNameBuffer.length());
            // The store name is name followed by slot, so "save" and slot 2 give "save2".
            recordNameBuffer.append(name).append(slot);
            try {
                store = RecordStore.openRecordStore(recordNameBuffer.toString(), false);
                // Overwrites the first record the enumeration returns, so each store is used as
                // one record. If the store exists but is empty, nextRecordId throws and the outer
                // catch drops the write.
                store.setRecord(store.enumerateRecords(null, null, true).nextRecordId(), data, 0, length);
            } catch (RecordStoreNotFoundException e) {
                // A missing store is created and gets the data as its first record.
                store = RecordStore.openRecordStore(recordNameBuffer.toString(), true);
                store.addRecord(data, 0, length);
            }
        } catch (Exception e) {
        } finally {
            // The store is closed on every path, including failures swallowed above.
            if (null != store) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Read from record store.
     */
    public static final byte[] readRecord(String name, int slot) {
        byte[] data = null;
        RecordStore store = null;
        try {
            recordNameBuffer.delete(0, recordNameBuffer.length());
            recordNameBuffer.append(name).append(slot);
            store = RecordStore.openRecordStore(recordNameBuffer.toString(), false);
            // Returns null if the store is missing, empty or fails to open.
            data = store.getRecord(store.enumerateRecords(null, null, true).nextRecordId());
        } catch (Exception e) {
        } finally {
            if (null != store) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        return data;
    }

    /**
     * Delete record from record store.
     */
    public static final void deleteRecord(String name, int slot) {
        try {
            recordNameBuffer.delete(0, recordNameBuffer.length());
            recordNameBuffer.append(name).append(slot);
            // Removes the whole store for this name and slot; a missing store is ignored.
            RecordStore.deleteRecordStore(recordNameBuffer.toString());
        } catch (Exception e) {
        }
    }
}
