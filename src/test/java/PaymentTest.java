/*
 * Exercises PaymentSender against the test-only sms Connection, which counts the connections
 * opened and remembers the last address and text. Before each test, start clears the stored
 * progress, sets mode to 2 and lets connections open; after each test, refuse closes the
 * connection again so other tests find none. The tests trace how mode, the opened count and the
 * stored count change across pay and payAllChannels, then check the game's reward for a paid item,
 * SmsSender's own thread, and how the volume stops and restarts the music.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * PaymentSender's ports and stored progress, a paid purchase, SmsSender's message, and the
 * music's mute and restart.
 */
public class PaymentTest {
	GameScreen canvas;
	PaymentSender sender;

	@Before
	public void start() throws Exception {
		canvas = Game.start();
		sender = new PaymentSender();
		// Stored progress persists between pays, so each test starts it at 0.
		sender.writeCount(0);
		PaymentSender.mode = 2;
		org.microemu.cldc.sms.Connection.accept = true;
		org.microemu.cldc.sms.Connection.opened = 0;
	}

	@After
	public void refuse() {
		org.microemu.cldc.sms.Connection.accept = false;
		PaymentSender.mode = 2;
		Game.toMap();
	}

	@Test
	public void payGoesThroughPortAThenTwiceThroughPortB() {
		// The first pay sets mode to 1 and opens one connection.
		assertEquals(PaymentSender.RESULT_OK, sender.pay(PaymentSender.CODE_10));
		assertEquals(1, PaymentSender.mode);
		assertEquals("sms://10668001", org.microemu.cldc.sms.Connection.address);
		assertEquals("237451G5W7PS9PM10", org.microemu.cldc.sms.Connection.text);
		assertEquals(PaymentSender.RESULT_OK, sender.pay(PaymentSender.CODE_11));
		// Three connections in all: one for the first pay and two for the second, and the stored
		// count becomes CODE_102.
		assertEquals(3, org.microemu.cldc.sms.Connection.opened);
		assertEquals("53244G5W7PS9PM11", org.microemu.cldc.sms.Connection.text);
		assertEquals(PaymentSender.CODE_102, sender.readCount());
		assertEquals(2, PaymentSender.mode);
	}

	@Test
	public void allChannelsStoreEachStepAndAStoredStepIsSkipped() {
		assertEquals(PaymentSender.RESULT_OK, sender.payAllChannels(PaymentSender.CODE_12));
		assertEquals(3, org.microemu.cldc.sms.Connection.opened);
		assertEquals(PaymentSender.CODE_103, sender.readCount());
		// Storing CODE_101 marks a step as done, so the next payAllChannels opens only two more
		// connections, from 3 to 5, and again ends at CODE_103.
		sender.writeCount(PaymentSender.CODE_101);
		assertEquals(PaymentSender.RESULT_OK, sender.payAllChannels(PaymentSender.CODE_12));
		assertEquals(5, org.microemu.cldc.sms.Connection.opened);
		assertEquals(PaymentSender.CODE_103, sender.readCount());
	}

	@Test
	public void withNoSmsConnectionPaymentFailsAndProgressStays() {
		// With connections refused, pay fails, mode stays 1 after each try, and the stored count
		// stays 0.
		org.microemu.cldc.sms.Connection.accept = false;
		assertEquals(PaymentSender.RESULT_FAILED, sender.pay(PaymentSender.CODE_10));
		assertEquals(1, PaymentSender.mode);
		assertEquals(PaymentSender.RESULT_FAILED, sender.pay(PaymentSender.CODE_10));
		assertEquals(1, PaymentSender.mode);
		assertEquals(0, sender.readCount());
	}

	@Test
	public void aPaidPurchaseGivesWhatItSays() {
		int gold = GameScreen.gold, level = GameScreen.roles[0].scale;
		synchronized (canvas) {
			// Each paySms id gives its own reward: 10000 gold, five levels for role 0, or the R3
			// variable set to 1.
			canvas.paySms(1);
			assertEquals(gold + 10000, GameScreen.gold);
			canvas.paySms(2);
			assertEquals(level + 5, GameScreen.roles[0].scale);
			canvas.paySms(3);
			assertEquals(1, canvas.getValueByKey("R3"));
		}
	}

	@Test
	public void smsSenderSendsItsMessage() throws Exception {
		org.microemu.cldc.sms.Connection.sent = 0;
		SmsSender sms = new SmsSender("sms://10668001", "hello", 0);
		// SmsSender sends on its own thread; waiting up to five seconds for it lets the asserts
		// see the sent message.
		sms.sendThr.join(5000);
		assertEquals("hello", org.microemu.cldc.sms.Connection.text);
		assertEquals(1, org.microemu.cldc.sms.Connection.sent);
		assertEquals("1001", sms.status);
	}

	@Test
	public void muteStopsTheMusicAndARiseRestartsIt() {
		MidiPlayer player = MidiPlayer.getInstance();
		player.play("/xiaoguai.mid", -1);
		// A volume of 0 stops playback but keeps the resource path, so a later nonzero volume can
		// restart the same music.
		player.setVolume(0);
		assertEquals(0, player.playing);
		assertEquals("/xiaoguai.mid", player.resourcePath);
		player.setVolume(60);
		assertEquals(1, player.playing);
		assertEquals(60, MidiPlayer.volume);
		// Puts the volume back to the default of 100 that other tests expect.
		player.setVolume(100);
	}
}
