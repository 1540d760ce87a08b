/*
 * Checks the title sequence and what a start reads from the "scoredb" records. Any key moves the
 * title on to the logo and then the main menu, and the title clip plays at start unless the sixth
 * record, the sound setting, is "1".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void keysTakeTheTitleToTheLogoAndTheMainMenu() throws Exception {
        Phone phone = Phone.start(Phone.newStore());
        assertEquals("AudioClip play /SND_Title.mmf (0 bytes, loop 1, volume 5)\n", phone.played());
        phone.frame();
        assertTrue(phone.in("XGAMES"));
        phone.key(Canvas.FIRE);
        phone.frame();
        assertTrue(phone.in("OPENING"));
        phone.key(Canvas.DOWN);
        phone.frame();
        assertTrue(phone.in("MAINMENU"));
        assertEquals(Arrays.asList("Select", "Play"), phone.commands());
    }

    @Test
    public void noClipPlaysAtTheStartWithTheSoundSettingOff() throws Exception {
        Phone phone = Phone.startOver("0", "0", "0", "0", "0", "1");
        phone.frame();
        assertEquals("", phone.played());
    }

    @Test
    public void scoresAndTheSoundSettingOfOneRunAreReadBackAtTheNextStart() throws Exception {
        String store = Phone.newStore();
        Phone phone = Phone.start(store);
        phone.menu();
        phone.ride(1);
        phone.finish(70);
        // Time_s is read on the clear screen and shifted right by two, as the game shows it.
        int time = phone.number("Time_s") >> 2;
        phone.soft("Options");
        phone.key(Canvas.UP);
        phone.soft("Select");

        // Starting again over the same store reads the saved best time into HighScore[0] and the
        // sound-off setting into HighScore[5], so no clip plays.
        phone = Phone.start(store);
        assertEquals("", phone.played());
        assertEquals(time, ((int[]) phone.get("HighScore"))[0]);
        assertEquals(1, ((int[]) phone.get("HighScore"))[5]);
    }
}
