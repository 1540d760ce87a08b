/*
 * Rides a course to its end and checks the clear screen, the best time saved in the "scoredb"
 * records and where the fire key leads next. Each test goes through finish, which starts over on a
 * store holding the given records, rides on from a straight stretch and asserts the clear state
 * with the segment index at the course's length.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CourseClearTest {

    /** Course 1-5 ridden from a straight stretch near its end until the rider stops past the end. */
    private static Phone finish(int course, int straight, String... stored) throws Exception {
        Phone phone = Phone.startOver(stored);
        phone.menu();
        phone.ride(course);
        phone.finish(straight);
        assertTrue(phone.in("CLEAR"));
        // Course_Leng holds one length per course, so course 1 is looked up at index 0.
        assertEquals(((int[]) phone.get("Course_Leng"))[course - 1], phone.number("Course_Arr_Index"));
        return phone;
    }

    @Test
    public void aNewBestTimeIsSavedAndTheNextCourseIsChosen() throws Exception {
        Phone phone = finish(1, 70);
        // The shown time is Time_s shifted right by two: a Time_s of 600 shows as 150.
        int time = phone.number("Time_s") >> 2;
        assertTrue(time > 0);
        assertTrue(phone.text.contains("Save Time : " + time));
        assertTrue(phone.text.contains("Hi-Score : " + time));
        assertEquals("" + time, Phone.records().get(0));

        phone.key(Canvas.FIRE);
        phone.frames(2);
        assertTrue(phone.in("STAGESELECT"));
        // After course 1 both the cursor and the chosen course move on to index 1, the second
        // course.
        assertEquals(1, phone.number("MenuSelect"));
        assertEquals(1, phone.number("StageNum"));
        assertEquals(Arrays.asList("Select", "Back"), phone.commands());

        phone.soft("Select");
        phone.frame();
        assertTrue(phone.in("STAGEINTRO"));
        assertEquals(1, phone.number("StageNum"));
    }

    @Test
    public void aSlowerTimeKeepsTheStoredBestAndTheFifthCourseLeadsToTheFirst() throws Exception {
        Phone phone = finish(5, 92, "0", "0", "0", "0", "999", "0");
        assertTrue(phone.text.contains("Hi-Score : 999"));
        assertEquals("999", Phone.records().get(4));

        phone.key(Canvas.FIRE);
        phone.frames(2);
        assertTrue(phone.in("STAGESELECT"));
        // After the fifth course, index 4, the choice wraps round to index 0.
        assertEquals(0, phone.number("MenuSelect"));
        assertEquals(0, phone.number("StageNum"));
    }
}
