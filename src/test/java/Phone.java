import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;

/**
 * Snowboard started in MicroEmulator (headless) and driven as the phone drives it:
 * keys through keyPressed, soft keys through commandAction with the commands up,
 * and frames as the game thread runs them (calc, then paint). The game thread
 * itself is held asleep so that the test runs every frame.
 */
class Phone {
    final Snowboard midlet;
    final Main game;
    /** The strings the last frame drew. */
    final List<String> text = new ArrayList<String>();
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private final Graphics screen;

    /** A record store that no other test, nor the user, has. */
    static String newStore() {
        // nanoTime keeps each store's name apart from the others made in the same JVM.
        return "test-" + System.nanoTime();
    }

    /** Starts Snowboard as the emulator starts a MIDlet, over the given record store. */
    static Phone start(String store) throws Exception {
        return new Phone(store);
    }

    private Phone(String store) throws Exception {
        // The emulator prints a line for each clip it plays; standard output is captured before
        // the start so the title clip is caught too.
        System.setOut(new PrintStream(console, true));
        // the emulator works out its folder, and so the store's, once a JVM: have it work it out again
        Field home = Config.class.getDeclaredField("meHome");
        home.setAccessible(true);
        home.set(null, null);
        // With --rms file the records live in files under the store's id, so a later start over
        // the same id reads them back.
        Headless.main(new String[] {"--rms", "file", "--id", store, "--appclassloader", "system", "Snowboard"});
        midlet = (Snowboard) MIDletBridge.getCurrentMIDlet();
        Displayable current = null;
        // Waits up to 500 × 10 ms, five seconds, for the MIDlet to show its canvas.
        for (int i = 0; i < 500 && current == null; i++) {
            Thread.sleep(10);
            current = Display.getDisplay(midlet).getCurrent();
        }
        game = (Main) current;
        // Paints go to an off-screen image of the canvas's size.
        screen = Image.createImage(game.getWidth(), game.getHeight()).getGraphics();
        set("delay", Integer.MAX_VALUE);
        // The loop is woken until it is back in a timed sleep, now the long delay, so it runs no
        // frames of its own.
        Thread loop = (Thread) get("thread");
        do {
            loop.interrupt();
            Thread.sleep(50);
        } while (loop.getState() != Thread.State.TIMED_WAITING);
        // The game draws through g: only these four calls reach the real graphics, and every
        // string drawn is recorded.
        final Graphics real = (Graphics) get("g");
        set("g", new Graphics() {
            public void setColor(int rgb) { real.setColor(rgb); }
            public void fillRect(int x, int y, int w, int h) { real.fillRect(x, y, w, h); }
            public void drawImage(Image img, int x, int y, int anchor) { real.drawImage(img, x, y, anchor); }
            public void drawString(String s, int x, int y, int anchor) {
                text.add(s);
                real.drawString(s, x, y, anchor);
            }
        });
    }

    /** One frame of the game thread: calc, then the paint it asks for. */
    void frame() throws Exception {
        // calc runs on the test thread, paint on the event thread as the phone paints.
        game.calc();
        serially(new Runnable() {
            public void run() {
                // Cleared inside the paint so text holds exactly this frame's strings.
                text.clear();
                game.paint(screen);
            }
        });
    }

    void frames(int count) throws Exception {
        for (int i = 0; i < count; i++)
            frame();
    }

    /** The strings drawn over some frames, for what blinks. */
    List<String> shown(int count) throws Exception {
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            frame();
            shown.addAll(text);
        }
        return shown;
    }

    /** Any key, twice: from the title past the logo to the main menu. */
    void menu() throws Exception {
        key(Canvas.FIRE);
        key(Canvas.FIRE);
    }

    /** From the main menu to the ride on course 1-5, waiting at "Press UP key". */
    void ride(int course) throws Exception {
        soft("Play");
        number(course);
        soft("Play");
        frames(2);
    }

    /** From the ride's start, rides on from segment straight, a straight stretch near the end, until the rider stops past the end. */
    void finish(int straight) throws Exception {
        // UP starts the ride before the index jumps to the straight.
        key(Canvas.UP);
        set("Course_Arr_Index", straight);
        // Stops on the frame that enters CLEAR; one more frame runs the clear screen itself.
        for (int i = 0; i < 100 && !in("CLEAR"); i++)
            frame();
        frame();
    }

    /** A key pressed, by its game action as the emulator maps it. */
    void key(int gameAction) throws Exception {
        press(game.getKeyCode(gameAction));
    }

    void number(int digit) throws Exception {
        // Digit keys follow KEY_NUM0 in order: 4 gives KEY_NUM4.
        press(Canvas.KEY_NUM0 + digit);
    }

    private void press(final int keyCode) throws Exception {
        serially(new Runnable() {
            public void run() {
                game.keyPressed(keyCode);
            }
        });
    }

    /**
     * Runs an event on the emulator's event thread, where the phone calls keyPressed,
     * commandAction and paint one after another, then lets the emulator serve the
     * paints it asked for; what the event threw is thrown here.
     */
    private void serially(final Runnable event) throws Exception {
        // An array lets the event hand its throwable back to this thread.
        final Throwable[] thrown = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    event.run();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
                // Counted down after the catch so await returns even when the event throws.
                done.countDown();
            }
        });
        done.await();
        game.serviceRepaints();
        if (thrown[0] instanceof Exception)
            throw (Exception) thrown[0];
        if (thrown[0] != null)
            throw (Error) thrown[0];
    }

    /** The soft key whose command the screen has up. */
    void soft(String label) throws Exception {
        for (Object command : commandList())
            if (((Command) command).getLabel().equals(label)) {
                final Command soft = (Command) command;
                serially(new Runnable() {
                    public void run() {
                        game.commandAction(soft, game);
                    }
                });
                return;
            }
        throw new AssertionError(label + " is not up, only " + commands());
    }

    List<String> commands() throws Exception {
        List<String> labels = new ArrayList<String>();
        for (Object command : commandList())
            labels.add(((Command) command).getLabel());
        return labels;
    }

    private List<?> commandList() throws Exception {
        // The commands up are read through reflection, with access forced.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return (List<?>) commands.invoke(game);
    }

    /** What the clips played since the last call, one "AudioClip play" line each. */
    String played() {
        String lines = console.toString();
        console.reset();
        StringBuilder plays = new StringBuilder();
        for (String line : lines.split("\n"))
            if (line.startsWith("AudioClip play"))
                plays.append(line).append('\n');
        return plays.toString();
    }

    boolean in(String state) throws Exception {
        // GameState is compared by value with the constant of that name.
        return get("GameState").equals(get(state));
    }

    int number(String field) throws Exception {
        return (Integer) get(field);
    }

    Object get(String field) throws Exception {
        return field(field).get(game);
    }

    void set(String field, Object value) throws Exception {
        field(field).set(game, value);
    }

    private static Field field(String name) throws Exception {
        // Only fields declared on Main itself are found.
        Field field = Main.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Starts Snowboard again over a new record store whose "scoredb" a run of the game left holding these records. */
    static Phone startOver(String... records) throws Exception {
        String store = newStore();
        // The first start creates the store, so the records written next go into it; the second
        // start reads them.
        start(store);
        RecordStore db = RecordStore.openRecordStore("scoredb", true);
        for (String record : records)
            db.addRecord(record.getBytes(), 0, record.length());
        db.closeRecordStore();
        return start(store);
    }

    /** The records of "scoredb" as the phone holds them. */
    static List<String> records() throws Exception {
        RecordStore db = RecordStore.openRecordStore("scoredb", false);
        List<String> records = new ArrayList<String>();
        // Record ids start at 1.
        for (int i = 1; i <= db.getNumRecords(); i++)
            records.add(new String(db.getRecord(i)));
        db.closeRecordStore();
        return records;
    }
}
