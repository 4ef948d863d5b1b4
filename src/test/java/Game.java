import static org.junit.Assert.fail;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Starts the game behind the start-up check in the host and drives it as a player would. */
final class Game {

    private Game() {
    }

    /** Starts a MIDlet in this JVM, as MicroEmulator does, on its 240×320 device. */
    static void host(String midlet) {
        Headless.main(new String[] {"--appclassloader", "system", "--device",
                "org/microemu/device/large/device.xml", midlet});
    }

    /** Starts the game behind the start-up check and waits for its canvas. */
    static GameCanvas start() {
        host("PassedCheckMIDlet");
        await("the game canvas", () -> GameMIDlet.canvas != null);
        return GameMIDlet.canvas;
    }

    /** Starts the game and waits until the main menu is shown. */
    static GameCanvas startAtMenu() {
        GameCanvas canvas = start();
        awaitState(4);
        return canvas;
    }

    static int state() {
        return ((Integer) field(GameMIDlet.canvas, GameCanvas.class, "state")).intValue();
    }

    /** Reads a private field; target is null for a static one. */
    static Object field(Object target, Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void setField(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until the game is in the given state (4 or later) and has run its entry step. An entry
     * step clears needsInit at its start and pendingKey at its end, so a key that no state handles
     * is sent and waited for: once it is taken, the entry step is over.
     */
    static void awaitState(int expected) {
        await("state " + expected, () -> state() == expected && !GameMIDlet.canvas.needsInit);
        GameMIDlet.canvas.keyPressed(0);
        await("the entry step of state " + expected, () -> GameCanvas.pendingKey == 999);
    }

    /** Presses a key and waits until it is taken; a change of state wants awaitState first. */
    static void press(int keyCode) {
        GameMIDlet.canvas.keyPressed(keyCode);
        await("key " + keyCode + " taken", () -> GameCanvas.pendingKey == 999);
    }

    static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what + " (state " + state() + ")");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The lines of a text table after the given section marker, up to the next section. */
    static List<String> lines(String name, String marker) {
        InputStream in = Game.class.getResourceAsStream(name);
        List<String> found = new ArrayList<>();
        boolean inSection = false;
        for (Scanner scanner = new Scanner(in, "UTF-8"); scanner.hasNextLine(); ) {
            String line = scanner.nextLine();
            if (line.startsWith("[")) {
                inSection = line.equals(marker);
            } else if (inSection) {
                found.add(line);
            }
        }
        return found;
    }
}
