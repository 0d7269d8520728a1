// Opens the support link (JAD URL-SUPPORT) from its own thread; the starter gives it 300 ms to
// get going. Like the operator link on some phones, the request must not run on the game's thread.
final class LoaderTask implements Runnable {
	public void run() {
		BaseCanvas.openUrl(BaseCanvas.midlet.getAppProperty("URL-SUPPORT"));
	}
}
