/*
 * Each test writes state through GameScreen's static methods and then restarts the MIDlet on the
 * same in-memory stores. Restart closes the game first, which saves, and the next run loads what
 * was saved.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

// The save/load round trip of the four record stores across a restart of the MIDlet.
public class PersistenceTest {
	Phone p;

	@After
	public void stop() {
		p.stop();
	}

	@Test
	public void progressIsKeptBetweenRuns() throws Exception {
		p = Phone.start();
		p.tap(Phone.LSK);
		p.call("setCareerBit", 4, 2);
		p.call("setItemFlag", 2, 1, 1);
		p.call("addScore", 1234);
		p.call("triggerEvent", 13, 5); // a tutorial hint armed
		p = p.restart();
		// setCareerBit(4, 2) sets bit 2 of event 4, so the loaded word is 1 << 2 = 4.
		assertEquals(4, ((int[]) p.get("careerBits"))[4]);
		assertEquals(1234, p.get("gold"));
		assertEquals(1, p.call("getItemFlag", 2, 1));
		assertTrue(((boolean[]) p.get("tutorialSeen"))[1]);
	}

	@Test
	public void fourStoresRoundTripUnchanged() throws Exception {
		p = Phone.start();
		p.tap(Phone.LSK);
		p.call("setCareerBit", 29, 0);
		p.call("addScore", 70000); // gold needs more than two bytes
		p.call("saveAll");
		p.call("triggerEvent", 14, 7);
		String[] names = { "RivalWheelSystem", "RivalWheelCareer", "RivalWheelEconomy", "RivalWheelTutorial" };
		byte[][] before = new byte[4][];
		for (int i = 0; i < 4; i++) {
			before[i] = p.record(names[i]);
		}
		// After loading, the next two calls save again; a value lost or moved by load or save
		// would make these bytes differ from the snapshot.
		p = p.restart();
		p.call("saveAll");
		p.call("saveTutorial");
		for (int i = 0; i < 4; i++) {
			assertArrayEquals(names[i], before[i], p.record(names[i]));
		}
		assertEquals(70000, p.get("gold"));
	}
}
