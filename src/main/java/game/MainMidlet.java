/*
 * Builds one GameScreen and runs it on its own thread at construction, then shows it on the first
 * start and marks it paused on pause.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

	public Display display;
	public GameScreen canvas;
	/**
	 * state is 1 until the first startApp, 2 after it, and 0 once destroyed.
	 */
	public byte ready, state = 1;

	public MainMidlet() {
		display = Display.getDisplay(this);
		if (state == 1) {
			canvas = new GameScreen(this);
			this.ready = 1;
			canvas.init();
			new Thread(canvas).start();
			// Block until ready is cleared again elsewhere
			while (ready != 0) {
			}
		}
	}

	public void startApp() {
		// Only the first start shows the canvas, so later resumes skip this.
		if (state == 1) {
			display.setCurrent(canvas);
			state = 2;
		}
	}

	public void pauseApp() {
		canvas.paused = true;
	}

	public void destroyApp(boolean unconditional) {
		state = 0;
	}

}
