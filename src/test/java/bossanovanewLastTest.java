/*
 * Launches the sketch once in present mode and waits until it has drawn more than two frames. The
 * tests then read the sketch's fields to check its renderer and size, song playback, line-in
 * levels, beat detection and ribbon positions. Each timed check polls a condition through within()
 * so it can tolerate the sketch's own timing. All tests share the one running sketch, so the test
 * that pauses draw() restarts it in finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

import ddf.minim.analysis.BeatDetect;
import processing.core.PApplet;
import processing.opengl.PGraphics3D;

// The sketch started as main() starts it, then read through its fields.
public class bossanovanewLastTest {

	static bossanovanewLast sketch = new bossanovanewLast();

	/**
	 * Re-checks job about every millisecond and returns true on its first success, or false once
	 * millis have passed with no success.
	 */
	static boolean within(long millis, BooleanSupplier job) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (job.getAsBoolean()) return true;
			Thread.sleep(1);
		}
		return false;
	}

	@BeforeClass
	public static void start() throws InterruptedException {
		PApplet.runSketch(new String[] { "--present","--window-color=#666666","--stop-color=#cccccc", "bossanovanewLast" }, sketch);
		// frameCount above 2 means setup and at least a few draw() calls have run.
		assertTrue("no frame drawn", within(30000, () -> sketch.frameCount > 2));
	}

	@Test
	public void startsInOpenGLAt1024x768() {
		assertTrue(sketch.g instanceof PGraphics3D);
		assertEquals(1024, sketch.width);
		assertEquals(768, sketch.height);
	}

	@Test
	public void songPlays() throws InterruptedException {
		int from = sketch.player.position();
		assertTrue(sketch.player.isPlaying());
		// The song's position must move past its starting value within two seconds.
		assertTrue(within(2000, () -> sketch.player.position() > from));
	}

	@Test
	public void lineInSetsIntensity() throws InterruptedException {
		assertTrue("line-in silent", within(3000, () -> {
			for (float s : sketch.in.mix.toArray()) if (s != 0) return true;
			return false;
		}));
		assertTrue(within(3000, () -> sketch.highest > 0 && sketch.h > 0));
	}

	@Test
	public void beatOnSong() throws Exception {
		assertTrue(within(3000, () -> sketch.tempo));
		// draw() and the line-in's listener feed one detector: neither does while it is held
		Field insertAt = BeatDetect.class.getDeclaredField("insertAt");
		insertAt.setAccessible(true);
		synchronized (sketch.beat) {
			int from = insertAt.getInt(sketch.beat);
			Thread.sleep(300);
			assertEquals(from, insertAt.getInt(sketch.beat));
		}
	}

	@Test
	public void beatOnLineInWithDrawPaused() throws InterruptedException {
		sketch.noLoop();
		try {
			// a frozen detector keeps its last answer: wait for it to change
			assertTrue(within(3000, () -> !sketch.beat.isOnset()));
			assertTrue(within(3000, () -> sketch.beat.isOnset()));
		} finally {
			sketch.loop();
		}
	}

	@Test
	public void ribbonsFollowAnchorsNearCentre() throws InterruptedException {
		// The anchors sit 50 pixels either side of the 1024x768 centre at 512,384.
		assertTrue(within(3000, () -> near(sketch.pos[0].x, 562) && near(sketch.pos[0].y, 434)
				&& near(sketch.posbis[0].x, 462) && near(sketch.posbis[0].y, 334)));
	}

	static boolean near(float v, float anchor) {
		// The limit is strict: 700 passes for anchor 562 (138 off), while 762 fails (exactly 200
		// off).
		return Math.abs(v - anchor) < 200;
	}
}
