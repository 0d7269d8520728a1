import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

// The garage (page 7), buying a bike, starting a race with the chosen bike.
public class GarageTest {
	Phone p;

	@After
	public void stop() {
		p.stop();
	}

	Phone garage() throws Exception {
		p = Phone.start();
		// From the title: LSK, then three FIRE presses reach the garage, page 7.
		p.tap(Phone.LSK, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		assertEquals(7, p.page());
		return p.frames(10);
	}

	@Test
	public void browseBikesAndTheirStats() throws Exception {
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
	public void earnGoldInARaceAndBuyWithHashOrNotEnoughGold() throws Exception {
		garage();
		// the Falcon 250 as a won race leaves it: unlocked (flag 0 cleared by the results page), not owned
		p.call("setItemFlag", 1, 0, 0);
		p.tap(Phone.RIGHT, '#');
		assertTrue(p.gui(5));
		assertEquals(p.text(1099), p.get("dialogTitle")); // "Not enough gold!"
		// LSK closes the dialog, LEFT goes back to the owned bike, and FIRE leaves for the race.
		p.tap(Phone.LSK, Phone.LEFT).tapUntil(Phone.FIRE, () -> p.page() != 7);
		p.waitFor(() -> p.page() == 5 && p.gui(20), 15000);
		p.key(Phone.FIRE, true); // full throttle the whole race
		p.waitFor(() -> p.gui(11), 20000);
		Object bike = p.get("gameView");
		Object[] coins = (Object[]) p.get(p.game.getClassLoader().loadClass("Clock"), "coins");
		while (p.page() != 10) { // shift in the shift zone, steer into the lane of the next coin
			// GUI 21 showing or the bike in state 4 is treated as the moment to shift with '2'.
			if (p.gui(21) || (Integer) Phone.field(bike, "state") == 4) {
				p.tap('2');
			}
			int next = 0;
			// The first of the five coins not yet behind the bike; past the fourth, it stays on
			// the last one.
			while (next < 4 && (Integer) Phone.field(coins[next], "posX") < (Integer) Phone.field(bike, "posX")) {
				next++;
			}
			// Lanes are 18 units apart in 12-bit fixed point (18 << 12 = 73728); integer division
			// rounds toward zero.
			int lanes = ((Integer) Phone.field(coins[next], "posY") - (Integer) Phone.field(bike, "posY")) / (18 << 12);
			if (lanes != 0) {
				p.tap(lanes > 0 ? Phone.RIGHT : Phone.LEFT);
			}
			p.frames(1);
		}
		p.waitFor(() -> p.gui(31), 5000).key(Phone.FIRE, false);
		assertEquals("500", ((String[][]) p.get("cellLabels"))[31][9]); // the results' score: five coins
		assertEquals(500, p.get("gold"));
		byte[] economy = p.record("RivalWheelEconomy");
		// Gold sits in bytes 14 and 15 of the economy record, low byte first.
		assertEquals(500, (economy[14] & 0xFF) + (economy[15] << 8));
		// '5' leaves the results until the map (page 17) opens.
		p.tapUntil('5', () -> p.page() != 10).waitFor(() -> p.page() == 17, 15000);
		p.tap(Phone.FIRE, Phone.FIRE, Phone.RIGHT, '#'); // the event, the garage, the Falcon 250 bought
		assertEquals(0, p.get("gold"));
		assertEquals(1, p.call("getItemFlag", 1, 1));
	}

	@Test
	public void fireStartsTheRaceWithTheChosenBike() throws Exception {
		garage().tapUntil(Phone.FIRE, () -> p.page() != 7);
		p.waitFor(() -> p.page() == 5 && p.gui(20), 15000); // the race page opens on its countdown
		assertEquals(p.get("selectedItem"), p.get("equippedItem")); // the bike on show is the one raced
	}
}
