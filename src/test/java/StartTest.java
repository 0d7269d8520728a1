import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

// Boot, the title screen, the operator link, the way to the map, the loading tips.
public class StartTest {
	Phone p;

	@After
	public void stop() {
		p.stop();
	}

	@Test
	public void bootsThroughSplashAndLoadingToTheTitle() throws Exception {
		p = Phone.start();
		assertEquals(25, p.page());
		assertEquals(3, p.get("previousState")); // came through the loading page
		assertTrue(p.gui(33));
		assertTrue(p.shown().contains("Enable sound?"));
		assertNotNull(p.get("cellLabels")); // the 42 menus of /12 are loaded
		assertEquals(42, ((String[][]) p.get("cellLabels")).length);
	}

	@Test
	public void noToSoundTurnsBothAudioFlagsOff() throws Exception {
		p = Phone.start();
		// RSK answers No, which turns off sound and music together.
		p.tap(Phone.RSK);
		assertFalse((Boolean) p.get("soundEnabled"));
		assertFalse((Boolean) p.get("musicEnabled"));
		assertTrue(p.shown().contains(p.text(0))); // "Press 5 to start"
	}

	@Test
	public void operatorLinkSavesOpensTheUrlAndExits() throws Exception {
		p = Phone.start("URL-OPERATOR=http://operator.example/games");
		// '*' on the title follows the URL-OPERATOR link. The system record must be saved before
		// the game closes.
		p.tap(Phone.LSK, '*');
		p.waitFor(p::closed, 5000);
		assertEquals("http://operator.example/games", p.urls.get(0));
		assertNotNull(p.record("RivalWheelSystem"));
	}

	@Test
	public void fireOnTheTitleOpensTheCareerMap() throws Exception {
		p = Phone.start();
		p.tap(Phone.LSK, Phone.FIRE);
		assertEquals(17, p.page());
		assertTrue(p.gui(32));
		assertFalse(p.gui(33));
	}

	@Test
	public void loadingScreenShowsATip() throws Exception {
		p = Phone.start();
		p.tap(Phone.LSK, Phone.FIRE, Phone.FIRE, Phone.FIRE).frames(10);
		p.key(Phone.FIRE, true); // garage: start the race, then look at the loading page
		p.waitFor(() -> p.page() == 3 && p.gui(1), 5000);
		p.key(Phone.FIRE, false);
		// Menu 1 holds the tip in cell 2. More than 10 characters rules out a blank cell.
		String tip = ((String[][]) p.get("cellLabels"))[1][2];
		assertNotNull(tip);
		assertTrue(tip.length() > 10);
	}
}
