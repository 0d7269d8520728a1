// Opens the operator link (JAD URL-OPERATOR) from its own thread: the same work as PhoneExitTask,
// started by the exit after the end credits (dialog 13) on the Samsung GT-S5270L and GT-C3222.
final class SecondPhoneExitTask implements Runnable {
	public void run() {
		BaseCanvas.openUrl(GameScreen.operatorUrl);
	}
}
