/*
 * Drives the main menu of five items and the screens it opens: instructions, high scores, the
 * sound setting and quit. MenuSelect is the cursor, stepped by UP and DOWN with wrap-around, and
 * Select acts on the item under it. From the first item, DOWN reaches instructions at 1 and quit
 * at 2, and UP reaches sound at 4 and high scores at 3. The sound setting and best times live in
 * the "scoredb" records, read back through Phone.records.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    private static Phone menu() throws Exception {
        Phone phone = Phone.start(Phone.newStore());
        phone.menu();
        phone.frame();
        return phone;
    }

    @Test
    public void upAndDownMoveOverTheFiveItemsWrappingAtBothEnds() throws Exception {
        Phone phone = menu();
        phone.key(Canvas.UP);
        assertEquals(4, phone.number("MenuSelect"));
        phone.key(Canvas.DOWN);
        assertEquals(0, phone.number("MenuSelect"));
        phone.key(Canvas.DOWN);
        phone.key(Canvas.DOWN);
        // A frame after the moves leaves the cursor where the keys put it.
        phone.frame();
        assertEquals(2, phone.number("MenuSelect"));
    }

    @Test
    public void instructionsOpenAndBackReturnsToTheMenu() throws Exception {
        Phone phone = menu();
        phone.key(Canvas.DOWN);
        phone.soft("Select");
        phone.frame();
        assertTrue(phone.in("HELP"));
        assertEquals(Arrays.asList("", "Back"), phone.commands());
        phone.soft("Back");
        phone.frame();
        assertTrue(phone.in("MAINMENU"));
        assertEquals(Arrays.asList("Select", "Play"), phone.commands());
    }

    @Test
    public void highScoresShowTheStoredBestTimes() throws Exception {
        Phone phone = Phone.startOver("12", "34", "56", "78", "90", "0");
        phone.menu();
        phone.key(Canvas.UP);
        phone.key(Canvas.UP);
        phone.soft("Select");
        phone.frame();
        assertTrue(phone.in("SCORE"));
        // Each of the first five records shows with an s appended, in record order; the sixth,
        // "0", is the sound setting.
        assertEquals(Arrays.asList("12s", "34s", "56s", "78s", "90s"), phone.text);
        phone.soft("Back");
        phone.frame();
        assertTrue(phone.in("MAINMENU"));
    }

    @Test
    public void aKeyOnHighScoresReturnsToTheMenuItCameFrom() throws Exception {
        Phone phone = menu();
        phone.key(Canvas.UP);
        phone.key(Canvas.UP);
        phone.soft("Select");
        // Any key on the high scores screen leaves it, and the menu comes back with the cursor
        // still on high scores, so Select reopens the scores.
        phone.key(Canvas.DOWN);
        phone.frame();
        assertTrue(phone.in("MAINMENU"));
        assertEquals(Arrays.asList("Select", "Play"), phone.commands());
        phone.soft("Select");
        assertTrue(phone.in("SCORE"));

        phone.soft("Back");
        // High scores opened from the pause menu return to the pause menu rather than the main
        // menu.
        phone.ride(1);
        phone.key(Canvas.UP);
        phone.soft("Options");
        phone.key(Canvas.UP);
        phone.key(Canvas.UP);
        phone.soft("Select");
        phone.key(Canvas.DOWN);
        phone.frame();
        assertTrue(phone.in("PAUSE"));
        assertEquals(Arrays.asList("Select", "Play"), phone.commands());
        phone.soft("Play");
        assertTrue(phone.in("RUN"));
    }

    @Test
    public void soundTurnsOffAndOnAndEachChangeIsSaved() throws Exception {
        Phone phone = menu();
        phone.key(Canvas.UP);
        phone.played();
        phone.soft("Select");
        // Record 5 turns to "1" when sound goes off; clips stay silent until Select switches it
        // back to "0".
        assertEquals("1", Phone.records().get(5));
        phone.key(Canvas.DOWN);
        phone.key(Canvas.UP);
        phone.frame();
        assertEquals("", phone.played());

        phone.soft("Select");
        assertEquals("0", Phone.records().get(5));
        assertTrue(phone.played().contains("/SND_Select.mmf"));
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        Phone phone = menu();
        phone.key(Canvas.DOWN);
        phone.key(Canvas.DOWN);
        phone.soft("Select");
        assertNull(MIDletBridge.getMIDletContext(phone.midlet));
        assertFalse(MIDletBridge.getCurrentMIDlet() == phone.midlet);
    }
}
