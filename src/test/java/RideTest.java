/*
 * Rides courses and checks steering, speed, segment reading, collisions with balls, snowmen and
 * the course edge, the clock running out and pausing. Most tests start from riding, which leaves
 * the rider in RUN one frame after UP on a fresh store, then place an obstacle or set the clock by
 * writing Main's fields directly before running frames. assertPlayer compares PlayerState with the
 * named state constant.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RideTest {

    /** Course 1-5 ridden one frame past UP. */
    private static Phone riding(int course) throws Exception {
        Phone phone = Phone.start(Phone.newStore());
        phone.menu();
        phone.ride(course);
        phone.key(Canvas.UP);
        phone.frame();
        assertTrue(phone.in("RUN"));
        return phone;
    }

    private static void assertPlayer(Phone phone, String state) throws Exception {
        assertEquals(phone.get(state), phone.get("PlayerState"));
    }

    private static void timeOut(Phone phone) throws Exception {
        // Time_s 4 is one shown second, since 4 >> 2 is 1, so the clock runs out within a few
        // frames; 20 frames bound the wait.
        phone.set("Time_s", 4);
        for (int i = 0; i < 20 && !phone.in("TIMEOUT"); i++)
            phone.frame();
        // One more frame runs after TIMEOUT is reached before the soft keys are read.
        phone.frame();
        assertTrue(phone.in("TIMEOUT"));
        assertEquals(Arrays.asList("Options", "Play"), phone.commands());
    }

    @Test
    public void upStartsTheRideAndTheSpeedBuildsUp() throws Exception {
        Phone phone = Phone.start(Phone.newStore());
        phone.menu();
        phone.ride(1);
        phone.frames(3);
        assertEquals(0, phone.number("Speed"));
        phone.key(Canvas.UP);
        phone.frame();
        // Speed stays 0 until UP, goes to 1 on the first frame after it and reaches 2 after 15
        // more.
        assertEquals(1, phone.number("Speed"));
        phone.frames(15);
        assertEquals(2, phone.number("Speed"));
        // The speedometer prints Speed_Count doubled, so a count of 30 reads "60Km/h".
        assertTrue(phone.text.contains((phone.number("Speed_Count") << 1) + "Km/h"));
    }

    @Test
    public void leftAndRightTurnAndFireStraightens() throws Exception {
        Phone phone = riding(1);
        phone.key(Canvas.LEFT);
        assertEquals(-2, phone.number("Player_Dir"));
        assertPlayer(phone, "LEFT_TURN");
        phone.number(4);
        // Key 4 steers like LEFT, and each press moves Player_Dir by 2 more, from -2 to -4.
        phone.key(Canvas.LEFT);
        assertEquals(-4, phone.number("Player_Dir"));
        phone.key(Canvas.FIRE);
        assertEquals(0, phone.number("Player_Dir"));
        assertPlayer(phone, "STRATE");

        phone.key(Canvas.RIGHT);
        // Key 6 steers like RIGHT and key 5 like FIRE, which straightens to 0.
        phone.number(6);
        assertEquals(4, phone.number("Player_Dir"));
        assertPlayer(phone, "RIGHT_TURN");
        phone.number(5);
        assertEquals(0, phone.number("Player_Dir"));
    }

    @Test
    public void theCourseAdvancesThroughTheChosenCoursesOwnSegments() throws Exception {
        Phone phone = riding(5);
        // segment 72 of course 5 is 0x3228: a bend, skyline 2, a ball at 2 and a snowman at 8; then 0x0200
        phone.set("Course_Arr_Index", 72);
        // Only calc runs, with no paint; it reads segment 72 into the course fields and moves the
        // index on to 73.
        phone.set("Course_Sel_Count", 9);
        phone.game.calc();
        assertEquals(73, phone.number("Course_Arr_Index"));
        assertEquals(-1, phone.number("Course"));
        assertEquals(2, phone.number("Course_Far"));
        assertEquals(2, phone.number("Course_Skyline"));
        assertEquals(2, phone.number("Ball_Pos"));
        assertEquals(8, phone.number("Snowman_Pos"));
    }

    @Test
    public void ridingIntoABallJumpsAndAddsBonusTime() throws Exception {
        Phone phone = riding(1);
        // Ball_Pos 8 with Ball_Y_Pos 13 puts the ball where the rider meets it on the next frame.
        phone.set("Ball_Pos", 8);
        phone.set("Ball_Y_Pos", 13);
        int time = phone.number("Time_s");
        phone.frame();
        assertPlayer(phone, "JUMP");
        // The frame takes one tick and the ball adds Speed shifted left by three: at Speed 1 that
        // is 8, so a Time_s of 600 becomes 607.
        assertEquals(time - 1 + (phone.number("Speed") << 3), phone.number("Time_s"));
    }

    @Test
    public void runningIntoASnowmanCrashesAndTheRiderRecovers() throws Exception {
        Phone phone = riding(1);
        phone.played();
        phone.set("Snowman_Pos", 8);
        phone.set("Snowman_Y_Pos", 13);
        phone.frame();
        assertTrue(phone.in("PLAYER_DIE"));
        assertPlayer(phone, "CRASH");
        assertEquals(0, phone.number("Speed"));
        assertTrue(phone.played().contains("/SND_Arrr.mmf"));
        phone.frames(9);
        assertTrue(phone.in("RUN"));
        assertPlayer(phone, "STRATE");
    }

    @Test
    public void aSnowmanMetMidJumpIsJumpedOver() throws Exception {
        Phone phone = riding(1);
        phone.set("Ball_Pos", 8);
        phone.set("Ball_Y_Pos", 13);
        phone.set("Snowman_Pos", 8);
        phone.set("Snowman_Y_Pos", 13);
        // With ball and snowman at the same spot the ball's jump comes first, and the rider stays
        // in RUN over all six frames.
        for (int i = 0; i < 6; i++) {
            phone.frame();
            assertTrue(phone.in("RUN"));
        }
        assertPlayer(phone, "STRATE");
    }

    @Test
    public void ridingOffTheCoursesEdgeCrashes() throws Exception {
        Phone phone = riding(1);
        phone.key(Canvas.RIGHT);
        phone.key(Canvas.RIGHT);
        // Two RIGHT presses give Player_Dir 4, and the rider drifts right past Edge_X by more than
        // 54 within 20 frames.
        for (int i = 0; i < 20 && phone.in("RUN"); i++)
            phone.frame();
        assertTrue(phone.in("PLAYER_DIE"));
        assertTrue(phone.number("Position") > phone.number("Edge_X") + 54);
    }

    @Test
    public void hitCheckCountsOnlyWhatIsStrictlyWithinTheDistance() throws Exception {
        Main game = Phone.start(Phone.newStore()).game;
        // Within means strictly less than the distance: 29 - 10 is 19 and counts, 30 - 10 is 20
        // and does not; the same holds below 10 at -9 and -10.
        assertTrue(game.HitCheck(10, 29, 20));
        assertFalse(game.HitCheck(10, 30, 20));
        assertTrue(game.HitCheck(10, -9, 20));
        assertFalse(game.HitCheck(10, -10, 20));
    }

    @Test
    public void whenTheTimeRunsOutTheTimeOverScreenLeadsToTheMenuOrToCourseSelect() throws Exception {
        Phone phone = riding(1);
        phone.played();
        timeOut(phone);
        assertTrue(phone.played().contains("/SND_stagefail.mmf"));
        // Options on the time-over screen leads to the main menu, Play to course select.
        phone.soft("Options");
        phone.frame();
        assertTrue(phone.in("MAINMENU"));

        phone.ride(1);
        phone.key(Canvas.UP);
        phone.frame();
        timeOut(phone);
        phone.soft("Play");
        phone.frame();
        assertTrue(phone.in("STAGESELECT"));
        assertEquals(Arrays.asList("Select", "Back"), phone.commands());
    }

    @Test
    public void pauseResumesTheSameRideFromItsPlayAndFromTheMenuAfterInstructions() throws Exception {
        Phone phone = riding(2);
        // Twelve frames move the rider on so that the resumed place can be told from the start.
        phone.frames(12);
        int place = phone.number("Course_Arr_Index");
        phone.soft("Options");
        phone.frame();
        assertTrue(phone.in("PAUSE"));
        assertEquals(Arrays.asList("Select", "Play"), phone.commands());
        int time = phone.number("Time_s");
        phone.soft("Play");
        assertTrue(phone.in("RUN"));
        assertEquals(Arrays.asList("", "Options"), phone.commands());
        assertEquals(1, phone.number("StageNum"));
        assertEquals(place, phone.number("Course_Arr_Index"));
        // the emulator repaints the ride once for its new soft keys: one tick of the clock
        assertEquals(time, phone.number("Time_s"), 1);

        phone.soft("Options");
        // DOWN in the pause menu reaches instructions, whose Back goes to the main menu; Play
        // there still resumes the paused ride, not a new one.
        phone.key(Canvas.DOWN);
        phone.soft("Select");
        phone.frame();
        assertTrue(phone.in("HELP"));
        phone.soft("Back");
        phone.frame();
        assertTrue(phone.in("MAINMENU"));
        time = phone.number("Time_s");
        phone.soft("Play");
        assertTrue(phone.in("RUN"));
        assertEquals(1, phone.number("StageNum"));
        assertEquals(place, phone.number("Course_Arr_Index"));
        assertEquals(time, phone.number("Time_s"), 1);
    }
}
