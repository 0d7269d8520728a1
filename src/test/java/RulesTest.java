/*
 * Drives the game through the Phone harness to check its rules. Each test starts the game, taps
 * keys, calls game methods by name and reads or sets fields, then compares pages, gui flags, gold
 * and step arrays. The field p is shared, and stop runs after each test.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

// The rules the game rests on: star thresholds, gold, sound priorities, dialog answers, loading step lists.
public class RulesTest {
	Phone p;

	@After
	public void stop() {
		p.stop();
	}

	/**
	 * Star index i sets career bit (i / 3, i % 3), three bits per group; stars(12, 1) sets (4, 0).
	 */
	void stars(int from, int count) {
		for (int i = from; i < from + count; i++) {
			p.call("setCareerBit", i / 3, i % 3);
		}
	}

	@Test
	public void worldsOpenAtExactly13And40Stars() throws Exception {
		p = Phone.start();
		stars(0, 12);
		p.tap(Phone.LSK, Phone.FIRE);
		assertTrue(p.shown().contains("12/30"));
		p.tap('#', Phone.FIRE);
		assertEquals(17, p.page()); // 12 stars: world 2 still shut
		// The thirteenth star, index 12, is the first that lets FIRE reach page 15.
		stars(12, 1);
		p.tap(Phone.FIRE);
		assertEquals(15, p.page()); // 13: open
		p.tap(Phone.RSK);
		stars(13, 26); // 39
		p.tap('#', Phone.FIRE);
		assertEquals(17, p.page());
		// Index 39 is the fortieth star, bit (13, 0).
		stars(39, 1);
		p.tap(Phone.FIRE);
		assertEquals(15, p.page());
	}

	@Test
	public void buyingNeedsTheWholePriceAndChargesOnce() throws Exception {
		p = Phone.start();
		p.tap(Phone.LSK, Phone.FIRE, Phone.FIRE, Phone.FIRE).frames(10).tap(Phone.RIGHT);
		p.call("setItemFlag", 1, 0, 0); // Falcon 250 (500 gold) unlocked
		p.call("addScore", 499);
		// 499 is one short of the 500 price, so gold and the owned flag stay unchanged.
		p.tap('#');
		assertEquals(499, p.get("gold"));
		assertEquals(0, p.call("getItemFlag", 1, 1));
		p.tap(Phone.LSK);
		p.call("addScore", 1);
		p.tap('#');
		// Exactly 500 buys the item and takes all of it.
		assertEquals(0, p.get("gold"));
		p.call("addScore", 500);
		p.tap('#'); // already owned
		assertEquals(500, p.get("gold"));
	}

	@Test
	public void aWaitingSoundRequestKeepsTheMostImportant() throws Exception {
		p = Phone.start();
		p.tap(Phone.LSK);
		p.set("playingMenuClick", false);
		p.set("currentSoundPriority", 4);
		// Priority 3 replaces the current 4, so a lower number counts as more important.
		p.call("requestSound", 9, 3, false);
		assertEquals(9, p.get("currentSound"));
		p.call("requestSound", 5, 4, false); // less important: dropped
		assertEquals(9, p.get("currentSound"));
		p.set("musicEnabled", false);
		p.call("requestSound", 0, 1, false); // music while music is off: dropped
		assertEquals(9, p.get("currentSound"));
		assertEquals(3, p.get("currentSoundPriority"));
	}

	@Test
	public void answeringNoLeavesTheRacePaused() throws Exception {
		p = Phone.start();
		p.tap(Phone.LSK, Phone.FIRE, Phone.FIRE, Phone.FIRE).tapUntil(Phone.FIRE, () -> p.page() != 7);
		p.waitFor(() -> p.page() == 5 && p.gui(20), 15000).frames(5);
		for (int row : new int[] { 5, 6, 1 }) { // quit race, exit game, restart
			p.tap(Phone.RSK);
			for (int i = 0; i < row; i++) {
				p.tap(Phone.DOWN);
			}
			p.tap(Phone.FIRE).frames(5);
			// Each row must raise gui 3, and answering with RSK leaves page 5 and the game open.
			assertTrue("row " + row, p.gui(3));
			p.tap(Phone.RSK).frames(10);
			assertFalse(p.gui(3));
			assertEquals(5, p.page());
			assertFalse(p.closed());
			p.tap(Phone.RSK); // close the pause menu
		}
	}

	@Test
	public void loadingStepListsLeadToTheirPages() throws Exception {
		p = Phone.start();
		p.tap(Phone.LSK, Phone.FIRE, Phone.FIRE, Phone.FIRE).frames(10);
		p.key(Phone.FIRE, true); // held: the loading page shows while it is down
		p.waitFor(() -> p.page() == 3, 5000);
		p.key(Phone.FIRE, false);
		assertArrayEquals(new int[] { 22, 20, 21, 24, 83, 85, 84, 81, 80, 140, 0, 82 }, (int[]) p.get("activeSteps"));
		p.waitFor(() -> p.page() == 5, 15000);
		p.call("openMenu", 17); // leaving the race
		// Leaving the race swaps in a different step list, ending on page 17.
		assertArrayEquals(new int[] { 22, 20, 24, 41, 42, 140, 46 }, (int[]) p.get("activeSteps"));
		p.waitFor(() -> p.page() == 17, 15000);
	}
}
