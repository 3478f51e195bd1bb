/*
 * Lets JUnit run a test class inside the running game. load starts the emulator only once and
 * waits for the MIDlet. It then adds the test classes' location to the MIDlet's own loader and
 * returns the test class loaded from there, which BlockJUnit4ClassRunner then runs as usual. press
 * feeds keys to that same MIDlet's display.
 */
package harness;

import java.net.URL;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside the game as the phone runs it: MicroEmulator (headless) starts
 * Main.GameMidlet with its own MIDlet class loader, and the test class is loaded through that
 * same loader, so it sees the running game's classes and statics. One game per test JVM.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {

    /** JUnit's annotations, the emulator's MIDletBridge and this runner must be the parent loader's classes, not copies in the MIDlet loader. */
    private static final String[] SHARED = { "org.junit.Test", "org.junit.Test$None", "org.junit.Before",
            "org.junit.After", "org.junit.BeforeClass", "org.junit.AfterClass", "org.junit.Ignore", "org.junit.runner.RunWith", "org.microemu.MIDletBridge", "harness.MidletRunner" };

    /**
     * JUnit passes in the class from the test JVM's loader. super gets the copy from the MIDlet
     * loader instead, so test code reads and writes the game's live statics.
     */
    public MidletRunner(Class<?> testClass) throws Exception {
        super(load(testClass));
    }

    /** Presses and releases a key as the phone's keypad does, through the display's event queue. */
    public static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        // Press and release are sent back to back with no pause, so callers sleep themselves when
        // the game needs time to react.
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    private static Class<?> load(Class<?> testClass) throws Exception {
        // Only the first test class starts the emulator; later ones find the MIDlet already
        // current and reuse it.
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Headless.main(new String[] { "--resizableDevice", "360", "320", "Main.GameMidlet" });
        }
        // Polls every 50 ms, for at most 20 s, until the MIDlet shows up.
        long end = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getCurrentMIDlet() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        URL tests = testClass.getProtectionDomain().getCodeSource().getLocation();
        loader.addURL(tests);
        // Done before loadClass, so the test class, as it links, gets the parent loader's JUnit,
        // bridge and runner classes rather than MIDlet-loader copies.
        for (int i = 0; i < SHARED.length; i++) {
            loader.disableClassPreporcessing(SHARED[i]);
        }
        return loader.loadClass(testClass.getName());
    }
}
