import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

// The finish, the results page, unlocked bikes, the end credits.
// The race is ended by calling the game's own finish routine endRace() (what the race update calls when the
// bike crosses the line), so a test need not drive a whole race.
public class ResultsTest {
	Phone p;

	@After
	public void stop() {
		p.stop();
	}

	// from the title or the map to the countdown of the event under the map's cursor
	Phone countdown() throws Exception {
		if (p.page() == 25) {
			p.tap(Phone.LSK);
		}
		p.tap(Phone.FIRE, Phone.FIRE, Phone.FIRE).tapUntil(Phone.FIRE, () -> p.page() != 7 || p.gui(5));
		if (p.gui(5)) { // the event asks for a better bike: take the one it names
			p.tap(Phone.LSK).tapUntil(Phone.FIRE, () -> p.page() != 7);
		}
		return p.waitFor(() -> p.page() == 5 && p.gui(20), 15000);
	}

	Phone race() throws Exception {
		countdown().key(Phone.FIRE, true);
		p.waitFor(() -> p.gui(11), 20000);
		return p;
	}

	Phone finishedRace() throws Exception {
		// FIRE stays held from the countdown until the shift hint and is released there.
		race().waitFor(() -> p.gui(21), 15000).key(Phone.FIRE, false);
		p.tap('2').frames(20); // the shift hint answered, as a player does
		if (p.gui(21)) {
			p.tap(Phone.DOWN); // and the nitro hint (worlds 2 and 3), which waits for DOWN
		}
		// The finish banner must show at once. The results page, page 10 with GUI 31, may take up
		// to 5 s.
		p.call("endRace");
		assertTrue(p.gui(39)); // the finish banner
		return p.waitFor(() -> p.page() == 10 && p.gui(31), 5000);
	}

	@Test
	public void resultsShowWinAndStarsForGoals() throws Exception {
		p = Phone.start();
		race(); // FIRE held the whole race: full throttle to the line
		p.key(Phone.FIRE, false);
		p.key(Phone.FIRE, true);
		p.waitFor(() -> p.gui(21) || p.page() == 10, 60000).tap('2'); // the shift hint waits for '2'
		p.waitFor(() -> p.page() == 10 && p.gui(31), 60000);
		p.key(Phone.FIRE, false);
		String s = p.shown();
		assertTrue(s, s.contains("Results"));
		assertTrue(s, s.contains("Win the race"));
		int stars = (Integer) p.get("earnedStars");
		if ((Boolean) p.call("isLevelWon")) {
			// Byte 1 holds one bit per goal met in event 0, e.g. 0b101 is 2 stars.
			assertEquals(stars, Integer.bitCount(p.record("RivalWheelCareer")[1])); // event 0's stars saved
		} else {
			assertEquals(0, stars);
			// one shift, then the engine on the limiter wears the bike out; event 0 has no time limit:
			// the reason shown is 1101, the one for time or health
			assertFalse((Boolean) p.call("isTimeOver"));
			assertTrue((Boolean) p.call("isBikeWornOut"));
			assertEquals(p.text(1101), ((String[][]) p.get("cellLabels"))[31][24]);
		}
	}

	// A duel (event 4): lost 5 s after the rival got more than a screen ahead, then won by a launch in
	// the window and kicks (FIRE) at the rival alongside.
	@Test
	public void duelLostWhenTheRivalGetsAwayWonByBeatingIt() throws Exception {
		p = Phone.start();
		p.set("highlightedLevel", 3);
		race().key(Phone.FIRE, false); // launched on the limiter, then no shift: the rival gets away
		p.waitFor(() -> p.gui(21), 15000).tap('2'); // the shift hint
		p.waitFor(() -> (Integer) p.get("duelTimer") < 4000 && (Short) p.call("getLayerValue", 11, 23, 13) == 1, 10000); // the 5 s count shows
		p.waitFor(() -> p.page() == 10 && p.gui(31), 15000);
		assertTrue(p.shown(), p.shown().contains("You did not win"));
		Object bike = p.get("gameView");
		assertTrue((Boolean) Phone.field(bike, "dead") && !(Boolean) Phone.field(bike, "stopped")); // not at the line
		p.tapUntil('5', () -> p.page() != 10).waitFor(() -> p.page() == 17, 15000);
		countdown();
		for (int tries = 1;; tries++) {
			Object me = p.get("gameView"), rival = ((Object[]) p.get("enemies"))[0];
			// Polled every 10 ms: FIRE is pressed below 6900 and released above it, so the revs
			// swing around 6900, inside the window.
			while (!p.gui(11)) { // revs held in the launch window 6500-7500
				p.key(Phone.FIRE, (Integer) Phone.field(me, "distance") < 6900);
				Phone.sleep(10);
			}
			p.key(Phone.FIRE, false);
			while (p.page() == 5) {
				// The subtraction runs before >> 12, so the difference in fixed-point position
				// becomes whole pixels. Rival at 200<<12 and bike at 190<<12 gives dx 10, within
				// 12, so FIRE kicks.
				int dx = (Integer) Phone.field(rival, "posX") - (Integer) Phone.field(me, "posX") >> 12;
				p.tap(p.gui(21) || (Integer) Phone.field(me, "state") == 4 ? '2' : dx > -12 && dx < 12 ? Phone.FIRE : '1');
			}
			p.waitFor(() -> p.page() == 10 && p.gui(31), 10000);
			// The loop stops on a win, with lives at 3, or on the fifth try. A fifth loss fails
			// the assertion below.
			if ((Boolean) p.call("isLevelWon") || (Integer) Phone.field(me, "lives") == 3 || tries == 5) {
				break;
			}
			// the rival kicked (1 in 4 while alongside) and that can decide a duel: Retry, as a player would
			p.tapUntil(Phone.RSK, () -> p.page() != 10).waitFor(() -> p.page() == 5 && p.gui(20), 15000);
		}
		assertTrue((Boolean) p.call("isLevelWon"));
		assertNotEquals(0, p.record("RivalWheelCareer")[4]); // event 4's stars saved
	}

	@Test
	public void continueFromResultsToTheMap() throws Exception {
		p = Phone.start();
		finishedRace();
		// With no bike unlocked, continue skips the bike page (18, GUI 10) and goes to the map.
		p.set("unlockedCount", 0); // no bike unlocked: straight to the map
		p.tapUntil('5', () -> p.page() != 10);
		p.waitFor(() -> p.page() == 17 && p.gui(32), 15000);
		assertEquals(3, p.get("previousState"));
	}

	@Test
	public void retryFromResultsRacesAgainWithTheHudArt() throws Exception {
		p = Phone.start();
		finishedRace();
		p.tapUntil(Phone.RSK, () -> p.page() != 10);
		p.waitFor(() -> p.page() == 5 && p.gui(20), 15000);
		Object[] banks = (Object[]) p.get("banks");
		for (int bank : new int[] { 31, 4, 15, 35, 18 }) { // the HUD's, which the results page had freed
			assertNotNull("bank " + bank, banks[bank]);
		}
	}

	@Test
	public void bikesUnlockedByTheRace() throws Exception {
		p = Phone.start();
		p.set("highlightedLevel", 2); // the event that gives the Falcon 250
		finishedRace();
		assertTrue((Integer) p.get("unlockedCount") > 0);
		p.tapUntil('5', () -> p.page() != 10);
		assertEquals(18, p.page());
		assertTrue(p.gui(10));
	}

	@Test
	public void winningTheLastEventShowsTheCredits() throws Exception {
		p = Phone.start();
		// 29 events times 3 goals gives 87 stars, all but the last event.
		for (int event = 0; event < 29; event++) { // every earlier event won with 3 stars
			for (int goal = 0; goal < 3; goal++) {
				p.call("setCareerBit", event, goal);
			}
		}
		for (int bike = 0; bike < 7; bike++) { // and every bike won
			p.call("setItemFlag", bike, 0, 0);
		}
		p.set("highlightedLevel", 29); // the map's cursor on the last event
		finishedRace();
		// The event raced follows the map's cursor.
		assertEquals(29, p.get("selectedLevel"));
		p.tapUntil('5', () -> p.page() != 10);
		// After the bike page the credits show as page 29 with GUI 22.
		p.tapUntil('5', () -> p.page() != 18);
		p.waitFor(() -> p.page() == 29 && p.gui(22), 15000);
	}
}
