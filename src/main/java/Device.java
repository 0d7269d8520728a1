import javax.microedition.lcdui.Display;

// The phone screen: refresh() makes the game canvas the current screen again (after a call or
// another application took the display).
final class Device {
	static void refresh() {
		Display.getDisplay(BaseCanvas.midlet).setCurrent(GloftRWPJ.canvas);
	}
}
