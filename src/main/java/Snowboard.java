/*
 * MIDlet entry point that, on start, shows a new Main screen built with this MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Snowboard extends MIDlet {
	
	public void startApp() {
		
		// Called again on each resume, so it always creates a fresh Main.
		Display.getDisplay(this).setCurrent(new Main(this));
	}
	
	public void pauseApp() {
	}
	
	public void destroyApp(boolean unconditional) {
	}
}
