/*
 * Writes sprite data byte by byte in the order Sprite.load reads it, through trickle so that every
 * read is short, then checks the loaded tables and plays sequence 1 with a FrameAnimator. A second
 * test advances two SpriteAnimator entries and checks that the set finishes only when its
 * longer-lived entry does.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Sprite data as Sprite.load reads it, played by a FrameAnimator; puffs of a SpriteAnimator. */
public class SpriteTest {

	@Test
	public void loadsSequencesAndPlaysOneToItsEnd() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1);
		out.writeByte(0);
		out.writeShort(0); // primitives
		out.writeShort(1); // region tables
		out.writeShort(1);
		out.writeShort(0); out.writeShort(0); out.writeShort(8); out.writeShort(8);
		out.writeShort(2); // frames, the second with bounds and four bytes
		out.writeByte(0);
		out.writeShort(0);
		// 0xC0 marks the second frame as one carrying bounds and four bytes.
		out.writeByte(0xC0);
		out.writeShort(0);
		out.writeShort(1); out.writeShort(2); out.writeShort(3); out.writeShort(4);
		out.write(new byte[] { 5, 6, 7, 8 });
		out.writeShort(2); // sequences
		out.writeByte(1);
		out.writeShort(0); out.writeShort(0);
		out.writeByte(0);
		out.writeShort(0); out.writeShort(0); out.writeShort(0); out.writeShort(0);
		out.writeByte(2);
		out.writeShort(0); out.writeShort(1);
		out.writeShort(1); out.writeShort(0);
		out.writeByte(3);
		out.writeShort(768); out.writeShort(256); out.writeShort(0); out.writeShort(0);
		Sprite sprite = new Sprite();
		sprite.load(new DataInputStream(ResourceArchiveTest.trickle(bytes.toByteArray())));

		assertEquals(2, sprite.sequenceCounts[1]);
		assertEquals(3, sprite.sequenceFlags[1]);
		// Four bounds are kept per sequence, so sequence 1's first bound is at index 4.
		assertEquals(768, sprite.sequenceBounds[4]);
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, sprite.getFrameBounds(1));
		// Frame 0 wrote no bytes, yet the array starts with four zeros before frame 1's bytes.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 5, 6, 7, 8 }, sprite.frameBytes);

		FrameAnimator animator = new FrameAnimator(sprite);
		assertTrue(animator.setAnimation(1, false));
		// Asking for the sequence already playing returns false and leaves playback as it is.
		assertFalse(animator.setAnimation(1, false));
		animator.advance();
		// The first advance shows frame 0, and the next shows frame 1.
		assertEquals(0, animator.frameId);
		animator.advance();
		assertEquals(1, animator.frameId);
		assertFalse(animator.isFinishedIn(1, 1));
		animator.advance();
		// After the last frame the sequence counts as finished and frameIndex stays on its last
		// frame, 1.
		assertTrue(animator.isFinishedIn(1, 1));
		assertEquals(1, animator.frameIndex);
		// Asking again for a finished sequence starts it over and returns true.
		assertTrue(animator.setAnimation(1, false));
	}

	@Test
	public void puffsFinishOnlyWhenAllAreDone() {
		// No image is needed to advance entries, only to draw them.
		SpriteAnimator puffs = new SpriteAnimator((javax.microedition.lcdui.Image) null, 2, 1);
		puffs.spawnEntry(0, 0, 0, 0, 0, 0);
		puffs.spawnEntry(1, 0, 0, 1, 0, 10);
		for (int i = 0; i < 10; i++) {
			puffs.advance();
		}
		assertFalse(puffs.finished);
		// The second entry was spawned with 1 as its fourth argument and reaches x 10 after ten
		// advances, so it moves one unit a step.
		assertEquals(10, puffs.entries[1].x);
		for (int i = 0; i < 3; i++) {
			puffs.advance();
		}
		assertTrue(puffs.finished);
	}
}
