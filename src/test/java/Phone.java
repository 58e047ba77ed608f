import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.BooleanValue;
import com.sun.jdi.Bootstrap;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.PrimitiveValue;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;

/**
 * The phone as the tests use it: MicroEmulator runs GameMidlet headless in the
 * test's own JVM, keys go in through the canvas, and the running screens are read
 * where the game keeps them: as locals of the screen loop (ScreenRunner), read
 * through the JDK's debug interface (the JVM listens on loopback, see pom.xml).
 */
class Phone {

    /**
     * The game canvas found at start; every key and tap goes straight to it.
     */
    static GameScreen canvas;

    /**
     * JDWP connection to this same JVM, made once on first use.
     */
    static VirtualMachine vm;

    /** Starts the MIDlet; it opens on the sound question. */
    static void start() {
        // With the system class loader the game classes share the test's loader, so the tests can
        // read their static fields directly. 240 by 320 is the screen size the pixel checks
        // assume.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GameMidlet"});
        // The display is set on another thread after start, so this waits until it shows the
        // canvas.
        await("the canvas", () -> GameScreen.disp != null && GameScreen.disp.getCurrent() instanceof GameScreen);
        canvas = (GameScreen) GameScreen.disp.getCurrent();
    }

    /** Starts the MIDlet, answers Yes to the sound question and waits for the title menu. */
    static void startToTitle() {
        start();
        // The left soft key answers Yes.
        press(-6);
        await("the title menu", () -> ScreenRunner.screenIndex == 1 && screen("titleScreen") != null);
    }

    /** From the title menu, starts a new game and waits until it can be played. */
    static ObjectReference newGame() {
        pressUntil(-5, "the game", () -> ScreenRunner.screenIndex == 2);
        await("play", () -> GameScreen2.screenState == 1 && num("gameScreen", "wipeHeight") < 0);
        return screen("gameScreen");
    }

    /** Presses a key and waits until the running screen has read it. */
    static void press(int keyCode) {
        // The canvas keeps the code in pendingKeyCode until the screen loop takes it on its own
        // thread.
        canvas.keyPressed(keyCode);
        awaitKeyRead();
    }

    /** Taps the touch screen and waits until the running screen has read the key. */
    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        awaitKeyRead();
    }

    /** Presses a key until it takes effect, for menus that take keys only once their rollers are open. */
    static void pressUntil(int keyCode, String what, BooleanSupplier done) {
        // The check comes before each press, so a screen already in the wanted state gets no key;
        // after 50 presses, await fails with the description.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            press(keyCode);
        }
        await(what, done);
    }

    private static void awaitKeyRead() {
        // pendingKeyCode returns to 0 once the loop has taken the key; the pause lets the loop act
        // on it before the test reads state.
        await("the key to be read", () -> (Integer) privateField(canvas, "pendingKeyCode") == 0);
        pause(150);
    }

    static void await(String what, BooleanSupplier done) {
        // Every wait gives up after 30 seconds and polls every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Interruption becomes an unchecked failure, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The colour (0xRRGGBB) that the canvas shows at x, y. */
    static int pixel(int x, int y) {
        // Painted off screen into an image of the canvas size, so the result does not depend on
        // the emulator window.
        Image screen = Image.createImage(240, 320);
        canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB; the mask drops the alpha byte.
        return pixel[0] & 0xffffff;
    }

    /** True once the MIDlet has ended and MicroEmulator has gone back to its launcher. */
    static boolean ended() {
        return !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
    }

    /** The MMAPI player behind a MidiPlayer. */
    static Player player(MidiPlayer midi) {
        return (Player) privateField(midi, "player");
    }

    static Object privateField(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared by the object's own class, not inherited
            // ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static int num(String local, String field) {
        return num(screen(local), field);
    }

    static int num(ObjectReference object, String field) {
        // Any primitive field is converted to int as a cast would.
        return ((PrimitiveValue) value(object, field)).intValue();
    }

    static boolean flag(String local, String field) {
        return ((BooleanValue) value(screen(local), field)).value();
    }

    static Value value(ObjectReference object, String field) {
        // A null screen means the loop holds no such local at the moment, for example between
        // screens.
        if (object == null) {
            throw new AssertionError("The screen loop holds no such screen");
        }
        return object.getValue(object.referenceType().fieldByName(field));
    }

    /** Sets an int or short field of the running game. */
    static void set(ObjectReference object, String field, int value) {
        com.sun.jdi.Field f = object.referenceType().fieldByName(field);
        try {
            // JDI needs a mirror of the exact field type, so short fields get a short mirror; the
            // narrowing wraps, e.g. 70000 becomes 4464.
            object.setValue(f, f.typeName().equals("short") ? vm.mirrorOf((short) value) : vm.mirrorOf(value));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets an element of a short array of the running game. */
    static void setElement(ArrayReference array, int index, int value) {
        try {
            // For short arrays only; values outside -32768 to 32767 wrap.
            array.setValue(index, vm.mirrorOf((short) value));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The object that the screen loop holds in a local variable of this name, or null. */
    static ObjectReference screen(String local) {
        ThreadReference loop = loopThread();
        // Frames can be read only while the thread is suspended. Only this thread is suspended,
        // never the whole VM, which would also stop the test thread.
        loop.suspend();
        try {
            // Frames run from the innermost outward, so the innermost frame holding the name wins.
            for (StackFrame frame : loop.frames()) {
                try {
                    LocalVariable variable = frame.visibleVariableByName(local);
                    // A local that is visible but still null is skipped, so an outer frame may
                    // still supply the name.
                    if (variable != null && frame.getValue(variable) != null) {
                        return (ObjectReference) frame.getValue(variable);
                    }
                } catch (AbsentInformationException e) {
                    // A frame of a class compiled without local variable tables.
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            // Resumed on every path, or the game would stay frozen.
            loop.resume();
        }
        return null;
    }

    private static ThreadReference loopThread() {
        String name = null;
        // The loop thread is found by its stack through java.lang.Thread and then matched by name
        // among the JDI threads.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals("ScreenRunner")) {
                    name = thread.getKey().getName();
                }
            }
        }
        // If several threads share the name, the first JDI match is taken.
        for (ThreadReference thread : attach().allThreads()) {
            if (thread.name().equals(name)) {
                return thread;
            }
        }
        throw new AssertionError("The screen loop is not running");
    }

    private static VirtualMachine attach() {
        if (vm == null) {
            try {
                // This JVM's JDWP agent publishes its listening address as an agent property of
                // the form host:port; only the part after the last colon is used as the port.
                Properties agent = (Properties) Class.forName("jdk.internal.vm.VMSupport")
                        .getMethod("getAgentProperties").invoke(null);
                String address = agent.getProperty("sun.jdwp.listenerAddress");
                for (AttachingConnector connector : Bootstrap.virtualMachineManager().attachingConnectors()) {
                    // Only the socket transport reaches the loopback listener.
                    if (connector.transport().name().equals("dt_socket")) {
                        Map<String, Connector.Argument> arguments = connector.defaultArguments();
                        arguments.get("hostname").setValue("127.0.0.1");
                        arguments.get("port").setValue(address.substring(address.lastIndexOf(':') + 1));
                        vm = connector.attach(arguments);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return vm;
    }
}
