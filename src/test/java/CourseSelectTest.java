/*
 * Drives the course select screen, reached from the main menu's Play soft key, and the briefing it
 * opens. It checks that UP and DOWN step StageNum over five courses with wrap-around, that a
 * number key jumps straight to a course, that Back leads to the menu and that Play on the briefing
 * starts the ride.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CourseSelectTest {

    private static Phone courseSelect() throws Exception {
        Phone phone = Phone.start(Phone.newStore());
        phone.menu();
        phone.soft("Play");
        phone.frame();
        assertTrue(phone.in("STAGESELECT"));
        return phone;
    }

    @Test
    public void upAndDownChooseACourseWrappingAndSelectOrANumberOpensItsBriefing() throws Exception {
        Phone phone = courseSelect();
        assertEquals(Arrays.asList("Select", "Back"), phone.commands());
        // UP from the first course, index 0, wraps to the last, index 4; two DOWNs then go 4, 0,
        // 1.
        phone.key(Canvas.UP);
        assertEquals(4, phone.number("StageNum"));
        phone.key(Canvas.DOWN);
        phone.key(Canvas.DOWN);
        assertEquals(1, phone.number("StageNum"));
        phone.soft("Select");
        phone.frame();
        assertTrue(phone.in("STAGEINTRO"));
        assertEquals(1, phone.number("StageNum"));

        phone.soft("Back");
        phone.frame();
        assertTrue(phone.in("STAGESELECT"));
        // Number keys count from one, so key 4 picks StageNum 3 and opens its briefing without
        // Select.
        phone.number(4);
        phone.frame();
        assertTrue(phone.in("STAGEINTRO"));
        assertEquals(3, phone.number("StageNum"));
        assertEquals(Arrays.asList("Play", "Back"), phone.commands());
    }

    @Test
    public void backReturnsToTheMenu() throws Exception {
        Phone phone = courseSelect();
        phone.soft("Back");
        phone.frame();
        assertTrue(phone.in("MAINMENU"));
        assertEquals(Arrays.asList("Select", "Play"), phone.commands());
    }

    @Test
    public void theBriefingShowsTheChosenCourseAndPlayStartsItsRide() throws Exception {
        Phone phone = courseSelect();
        phone.key(Canvas.DOWN);
        phone.key(Canvas.DOWN);
        phone.soft("Select");
        phone.frame();
        assertEquals(Arrays.asList("ORANGE STAGE", "120", "NORMAL", "150"), phone.text);

        phone.soft("Play");
        // The prompt blinks, so the strings of two frames are gathered rather than one.
        List<String> shown = phone.shown(2);
        assertTrue(phone.in("PRESTART"));
        assertTrue(shown.contains("Press UP key"));
        assertTrue(shown.contains("Time : 150"));
        assertEquals(Arrays.asList("", "Options"), phone.commands());
    }
}
