package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.ea.pqrs.pqrsmidlet;

/**
 * Test helper: starts the MIDlet in MicroEmulator headless from the built JAD, and sends it the
 * device's key events. The device lives for the JVM, so a test class starts it once.
 */
final class Device {

    /**
     * Each "Name: value" replaces or adds that attribute of target/pqrs.jad; "Name:" removes it.
     */
    static void start(String... attributes) throws Exception {
        List<String> lines = new ArrayList<String>(Files.readAllLines(new File("target/pqrs.jad").toPath()));
        for (String attribute : attributes) {
            // The name keeps its colon, so "MoreGames-Mode: off" removes exactly the
            // "MoreGames-Mode:" lines. Any new value is appended at the end.
            String name = attribute.substring(0, attribute.indexOf(':') + 1);
            lines.removeIf(line -> line.startsWith(name));
            if (!attribute.endsWith(":")) {
                lines.add(attribute);
            }
        }
        // A copy in a temporary file, so target/pqrs.jad is never changed.
        File jad = File.createTempFile("test", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), lines);
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad", jad.getPath(),
                "com.ea.pqrs.pqrsmidlet" });
        // Waits up to 200 × 50 ms = 10 s for the MIDlet to set its instance and a current screen.
        // A timeout does not fail here; the first assertion that needs the screen does.
        for (int i = 0; i < 200 && (pqrsmidlet.instance == null || current() == null); i++) {
            Thread.sleep(50);
        }
        settle();
    }

    static Display display() {
        return Display.getDisplay(pqrsmidlet.instance);
    }

    static Displayable current() {
        return pqrsmidlet.instance == null ? null : display().getCurrent();
    }

    /**
     * Waits until the device has handled every event queued so far, and those they queued.
     */
    static void settle() throws InterruptedException {
        // Three rounds, so events queued by serial calls also get handled. A 5 s timeout is not
        // reported.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            display().callSerially(done::countDown);
            done.await(5, TimeUnit.SECONDS);
        }
    }

    /**
     * A key pressed and released on the device, as its keypad sends it to the current screen.
     */
    static void press(int keyCode) throws InterruptedException {
        DisplayAccess access = MIDletBridge.getMIDletAccess(pqrsmidlet.instance).getDisplayAccess();
        access.keyPressed(keyCode);
        // Release too, so per-press state such as lastKeyBits is cleared as on a real keypad.
        access.keyReleased(keyCode);
        settle();
    }
}
