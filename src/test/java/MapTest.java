/*
 * Each test boots a fresh phone with empty record stores through map(), drives the game only by
 * emulated key taps, and then checks the page number, the visible GUIs and their widget texts
 * through Phone.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

// The career map, an event's details, the main menu from the map.
public class MapTest {
	Phone p;

	@After
	public void stop() {
		p.stop();
	}

	/**
	 * LSK leaves the title screen (page 25) and FIRE opens the map. Fresh stores mean no stars
	 * have been won, so the first world shows 0/30 and the next one is still locked.
	 */
	Phone map() throws Exception {
		p = Phone.start();
		return p.tap(Phone.LSK, Phone.FIRE);
	}

	@Test
	public void nextWorldIsLockedUntil13Stars() throws Exception {
		map();
		assertTrue(p.shown().contains("City Streets"));
		assertTrue(p.shown().contains("0/30"));
		p.tap('#');
		assertTrue(p.shown().contains("Desert Highway"));
		assertTrue(p.shown().contains("You need 13 stars"));
		p.tap(Phone.FIRE); // a locked world's event does not open
		// The page stays 17 (the map), so FIRE on a locked world does nothing.
		assertEquals(17, p.page());
	}

	@Test
	public void eventShowsItsTargetAndThreeGoals() throws Exception {
		map().tap(Phone.FIRE);
		assertEquals(15, p.page());
		assertTrue(p.gui(29));
		String s = p.shown();
		assertTrue(s, s.contains("Distance:"));
		assertTrue(s, s.contains("Win the race"));
		assertTrue(s, s.contains("Finish without crashing"));
		assertTrue(s, s.contains("Make only perfect shifts"));
	}

	@Test
	public void mainMenuFromTheMapAndBack() throws Exception {
		map().tap(Phone.RSK);
		assertEquals(11, p.page());
		assertTrue(p.gui(16));
		p.tap(Phone.RSK);
		assertEquals(17, p.page());
		assertTrue(p.gui(32));
	}
}
