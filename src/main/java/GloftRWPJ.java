import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: creates the one GameScreen on the first start and shows it; pausing or closing the
// MIDlet pauses the game and saves like hiding the screen does, and starting it again resumes it.
public class GloftRWPJ extends MIDlet {
	static GameScreen canvas;

	protected void startApp() {
		if (canvas == null) {
			BaseCanvas.midlet = this;
			canvas = new GameScreen(this, Display.getDisplay(this));
			Display.getDisplay(this).setCurrent(canvas);
		} else {
			canvas.showNotify(); // undoes pauseApp; the canvas is still current
		}
	}

	protected void pauseApp() {
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		canvas.hideNotify();
	}
}
