// Opens the operator link (JAD URL-OPERATOR) from its own thread. The exit confirmed on the title
// screen starts it on the Samsung GT-S5270L and GT-C3222, where the request must not run on the
// game's thread, just before the MIDlet is destroyed.
final class PhoneExitTask implements Runnable {
	public void run() {
		BaseCanvas.openUrl(GameScreen.operatorUrl);
	}
}
