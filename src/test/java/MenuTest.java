import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

// Help, options, reset, about, exit; the main menu (page 11) is opened from the map.
public class MenuTest {
	Phone p;

	@After
	public void stop() {
		p.stop();
	}

	// main menu rows: Help, Options, About, Exit
	Phone menuRow(int row) throws Exception {
		p = Phone.start();
		// Title, then the map, then the main menu.
		p.tap(Phone.LSK, Phone.FIRE, Phone.RSK);
		assertEquals(11, p.page());
		for (int i = 0; i < row; i++) {
			// Each DOWN moves one row from Help.
			p.tap(Phone.DOWN);
		}
		return p.tap(Phone.FIRE);
	}

	@Test
	public void helpTopicsAndPages() throws Exception {
		menuRow(0);
		assertEquals(28, p.page());
		assertTrue(p.gui(41));
		p.tap(Phone.FIRE);
		assertEquals(27, p.page());
		assertTrue(p.gui(24));
		String first = p.shown();
		p.tap(Phone.RIGHT);
		assertNotEquals(first, p.shown());
		p.tap(Phone.RSK);
		assertEquals(28, p.page());
	}

	@Test
	public void musicSwitchInOptionsIsSaved() throws Exception {
		menuRow(1);
		assertEquals(12, p.page());
		assertTrue(p.gui(27));
		assertTrue(p.shown().contains("Music"));
		p.tap(Phone.FIRE); // the music row
		// Music starts enabled; FIRE on its row switches it off.
		assertFalse((Boolean) p.get("musicEnabled"));
		p.tap(Phone.RSK);
		assertEquals(11, p.page());
		p = p.restart(); // closing the MIDlet saves; the next run loads it
		// Byte 2 of the system record is the music switch, 0 once switched off.
		assertEquals(0, p.record("RivalWheelSystem")[2]);
	}

	@Test
	public void resetProgressAfterConfirming() throws Exception {
		p = Phone.start();
		p.call("setCareerBit", 0, 0); // a star won, saved as a race result saves it
		p.tap(Phone.LSK, Phone.FIRE, Phone.RSK, Phone.DOWN, Phone.FIRE);
		assertEquals(12, p.page());
		// UP from the first row wraps to the last row.
		p.tap(Phone.UP); // the last row: reset
		p.tap(Phone.FIRE);
		assertTrue(p.gui(3));
		p.tap(Phone.LSK);
		// Either the confirmation text is shown or the dialog titled with text 23 is up.
		p.waitFor(() -> p.shown().contains("Progress reset") || p.text(23).equals(p.get("dialogTitle")), 3000);
		// Byte 1 of the career record is 0 again after the reset.
		assertEquals(0, p.record("RivalWheelCareer")[1]);
	}

	@Test
	public void aboutWithVersionAndScrollSpeed() throws Exception {
		menuRow(2);
		assertEquals(29, p.page());
		assertTrue(p.gui(22));
		assertTrue(p.shown(), p.shown().contains("1.0.0"));
		p.key(Phone.DOWN, true);
		p.frames(3);
		// Holding DOWN for 3 frames pushes the scroll speed above 3.
		assertTrue((Integer) p.get("speed") > 3);
		p.key(Phone.DOWN, false);
		p.tap(Phone.RSK);
		assertEquals(11, p.page());
	}

	@Test
	public void exitAfterConfirming() throws Exception {
		menuRow(3);
		assertTrue(p.gui(3));
		p.tap(Phone.LSK);
		p.waitFor(p::closed, 5000);
		// Exiting saved the system store.
		assertNotNull(p.record("RivalWheelSystem"));
	}
}
