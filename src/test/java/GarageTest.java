import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

// Jobs 7-9: the garage (page 7), buying a bike, starting a race with the chosen bike.
public class GarageTest {
	Phone p;

	@After
	public void stop() {
		p.stop();
	}

	Phone garage() throws Exception {
		p = Phone.start();
		p.tap(Phone.LSK, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		assertEquals(7, p.page());
		return p.frames(10);
	}

	@Test
	public void job07_browseBikesAndTheirStats() throws Exception {
		garage();
		assertTrue(p.gui(12));
		assertTrue(p.shown().contains("Scout 125"));
		p.tap(Phone.RIGHT);
		String s = p.shown();
		assertTrue(s, s.contains("Falcon 250"));
		assertTrue(s, s.contains("Top speed: 180 km/h"));
		assertTrue(s, s.contains("500")); // its price
	}

	@Test
	public void job08_buyWithHashOrNotEnoughGold() throws Exception {
		garage();
		// the Falcon 250 as a won race leaves it: unlocked (flag 0 cleared by the results page), not owned
		p.call("setItemFlag", 1, 0, 0);
		p.tap(Phone.RIGHT, '#');
		assertTrue(p.gui(5));
		assertEquals(p.text(1099), p.get("currentText2")); // "Not enough gold!"
		p.tap(Phone.LSK);
		p.call("addScore", 600);
		p.tap('#');
		assertEquals(100, p.get("gold"));
		assertEquals(1, p.call("getItemFlag", 1, 1));
		byte[] economy = p.record("RivalWheelEconomy");
		assertEquals(1, economy[3]); // bike 1 owned
		assertEquals(100, economy[14] & 0xFF);
	}

	@Test
	public void job09_fireStartsTheRaceWithTheChosenBike() throws Exception {
		garage().tapUntil(Phone.FIRE, () -> p.page() != 7);
		p.waitFor(() -> p.page() == 5 && p.gui(20), 15000); // the race page opens on its countdown
		assertEquals(p.get("bonusCount2"), p.get("bestWins")); // the bike on show is the one raced
	}
}
