import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

// Countdown, the race and its HUD, tutorial hints, the pause menu and what it opens.
public class RaceTest {
	Phone p;

	/**
	 * Every test must set p. If Phone.start throws, p stays null and stop() throws as well.
	 */
	@After
	public void stop() {
		p.stop();
	}

	/**
	 * Boots with the given system properties and taps through to the first event. FIRE repeats
	 * until page 7 is left, then the test waits up to 15 s for page 5 with GUI 20 up, the
	 * countdown ResultsTest also waits for.
	 */
	Phone race(String... props) throws Exception {
		p = Phone.start(props);
		p.tap(Phone.LSK, Phone.FIRE, Phone.FIRE, Phone.FIRE).tapUntil(Phone.FIRE, () -> p.page() != 7);
		return p.waitFor(() -> p.page() == 5 && p.gui(20), 15000).frames(5);
	}

	// holds FIRE through the countdown until the HUD shows
	Phone launch() {
		p.key(Phone.FIRE, true);
		p.waitFor(() -> p.gui(11), 20000);
		p.key(Phone.FIRE, false);
		return p.frames(3);
	}

	/**
	 * Opens the pause menu and picks a row by counting DOWN presses from row 0, Resume. Rows used
	 * here: 1 restart, 2 options, 3 objectives, 5 quit.
	 */
	Phone pauseRow(int row) {
		p.tap(Phone.RSK);
		assertTrue(p.gui(35));
		for (int i = 0; i < row; i++) {
			p.tap(Phone.DOWN);
		}
		return p.tap(Phone.FIRE);
	}

	@Test
	public void holdFireToRevThenLaunch() throws Exception {
		race();
		assertTrue(p.shown().contains("Hold 5 to rev!"));
		// the start line stays in pixels where the player waits on it (creating the racers left it alone)
		assertEquals((Integer) Phone.field(p.get("gameView"), "posX") >> 12, p.get("startLineX"));
		// Launching releases the countdown, so its GUI 20 must be gone afterwards.
		launch();
		assertFalse(p.gui(20));
		assertTrue((Boolean) p.get("raceActive")); // the race clock runs
	}

	@Test
	public void laneChangeAndShiftInTheRace() throws Exception {
		race();
		launch();
		Object bike = p.get("gameView");
		p.waitFor(() -> p.gui(21), 15000); // the shift hint holds the race at the first shift zone
		int gear = (Integer) Phone.field(bike, "gear");
		// Each '2' shifts up exactly one gear, and it also answers the shift hint.
		p.tap('2').frames(5);
		assertEquals(gear + 1, Phone.field(bike, "gear"));
		int lane = (Integer) Phone.field(bike, "lane");
		// Below lane 2 steer RIGHT, otherwise LEFT. The lane is read again after 20 frames.
		p.tap(lane < 2 ? Phone.RIGHT : Phone.LEFT).frames(20);
		assertNotEquals(lane, Phone.field(bike, "lane"));
		// The HUD is back once the hint has had its key.
		assertTrue(p.gui(11));
	}

	@Test
	public void tutorialHintWaitsForItsKeyAndIsRemembered() throws Exception {
		race();
		launch();
		p.waitFor(() -> p.gui(21), 15000);
		assertEquals(7, p.get("overlayState")); // the shift hint
		p.tap(Phone.FIRE).frames(5); // not its key
		assertTrue(p.gui(21));
		p.tap('2').frames(5);
		assertFalse(p.gui(21));
		assertEquals(1, p.record("RivalWheelTutorial")[2]); // seen, not shown again
	}

	@Test
	public void pauseAndResume() throws Exception {
		race();
		launch();
		p.tap(Phone.RSK);
		assertTrue(p.gui(35));
		// Pausing hides the HUD.
		assertFalse(p.gui(11));
		p.tap(Phone.FIRE); // Resume
		p.waitFor(() -> !p.gui(35), 3000);
		assertEquals(5, p.page());
	}

	@Test
	public void hidingTheGamePausesAndSavesThenItGoesOn() throws Exception {
		race();
		launch();
		p.set("musicEnabled", false); // a change that only the save on hiding can put in the record store
		org.microemu.MIDletBridge.getMIDletAccess().pauseApp(); // the phone hides the MIDlet (e.g. a call)
		assertTrue(p.gui(35));
		// Byte 2 of the system record holds the music flag. It reads 0 only if hiding wrote the
		// false set above.
		assertEquals(0, p.record("RivalWheelSystem")[2]);
		org.microemu.MIDletBridge.getMIDletAccess().startApp(); // shown again: the pause menu answers keys
		p.tap(Phone.FIRE).waitFor(() -> !p.gui(35) && p.page() == 5, 3000); // Resume
	}

	@Test
	public void objectivesFromThePauseMenu() throws Exception {
		race();
		launch();
		pauseRow(3);
		assertEquals(30, p.page());
		assertTrue(p.gui(40));
		assertTrue(p.shown().contains("Distance:"));
		p.tap(Phone.RSK);
		assertEquals(5, p.page());
		assertTrue(p.gui(35));
	}

	@Test
	public void restartTheRaceAfterConfirming() throws Exception {
		race();
		launch();
		pauseRow(1);
		assertTrue(p.gui(3));
		p.tap(Phone.LSK);
		p.waitFor(() -> p.page() == 5 && p.gui(20) && !p.gui(35), 15000);
	}

	@Test
	public void quitTheRaceToTheMap() throws Exception {
		race();
		launch();
		pauseRow(5);
		assertTrue(p.gui(3));
		p.tap(Phone.LSK);
		p.waitFor(() -> p.page() == 17 && p.gui(32), 15000);
		// The map is reached through page 3, the loading page.
		assertEquals(3, p.get("previousState"));
	}

	@Test
	public void musicAndSoundSwitchesInTheRace() throws Exception {
		race();
		launch();
		pauseRow(2);
		p.waitFor(() -> p.page() == 26 && p.gui(17), 3000); // the in-race options
		boolean music = (Boolean) p.get("musicEnabled");
		p.tap(Phone.FIRE); // the first row
		assertNotEquals(music, p.get("musicEnabled"));
	}

	@Test
	public void backlightKeptOnInARaceOnNokia() throws Exception {
		race("microedition.platform=Nokia6300");
		launch();
		// The class is loaded by the game's own class loader, so lastLevel is read from the copy
		// the game calls, not a separate test copy.
		Class<?> dc = p.game.getClassLoader().loadClass("com.nokia.mid.ui.DeviceControl");
		p.waitFor(() -> (Integer) p.get(dc, "lastLevel") == 100, 10000);
	}
}
