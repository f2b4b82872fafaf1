/*
 * Tests the FireChars applet off-screen. Each test hosts it in an undisplayed Frame, using proxy
 * stubs that feed it parameters and record its status messages. The fire tests call schleife
 * directly until the frame counter z2 reaches a target, then compare the fire buffer with the
 * glyph buffer and with the painted image. The other tests check the click freeze toggle, the
 * status line, font style parsing and how many text lines are counted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Font;
import java.awt.Frame;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class FireCharsTest {

	/**
	 * Glyph cells of zweidspix hold this value, and the expected fire value is derived from it
	 * using the frame counter zaehler.
	 */
	static final int HOT = (int) (FireChars.hoehe * 1.45);

	Frame frame = new Frame();
	/**
	 * Every string the applet passes to showStatus, in order.
	 */
	List<String> status = new ArrayList<>();

	@After
	public void closeFrame() {
		frame.dispose();
	}

	/** Joins FireChars as its host does: a stub that hands the parameters, a context for the status bar, then init(). */
	FireChars start(String... parameters) {
		Map<String, String> map = new HashMap<>();
		// Parameters come as name, value pairs, so an odd count would index past the end of the
		// array.
		for (int i = 0; i < parameters.length; i += 2) map.put(parameters[i], parameters[i + 1]);
		AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletContext.class }, (proxy, method, args) -> {
					if (method.getName().equals("showStatus")) status.add((String) args[0]);
					return null;
				});
		AppletStub stub = (AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletStub.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getParameter": return map.get(args[0]);
					case "getAppletContext": return context;
					default: return null;
					}
				});
		FireChars app = new FireChars();
		app.setStub(stub);
		frame.add(app);
		// addNotify makes the frame and the applet displayable without showing them, so components
		// created in init have a peer to work with.
		frame.addNotify();
		app.init();
		return app;
	}

	FireChars startWithTexts(String... texts) {
		List<String> parameters = new ArrayList<>(Arrays.asList("FontName", "SansSerif", "FontStyle", "BOLD", "FontSize", "20"));
		// A null text leaves out its TextN parameter but keeps the numbering of later texts, so a
		// gap can be made.
		for (int n = 0; n < texts.length; n++) if (texts[n] != null) parameters.addAll(Arrays.asList("Text" + (n + 1), texts[n]));
		return start(parameters.toArray(new String[0]));
	}

	/** Drives the fire to the given frame and checks that the line written there stands in rows 10..32, mirrored. */
	int[][] assertLineWrittenAt(FireChars app, int frame) {
		int hot = 0;
		while (app.z2 < frame) {
			// Taken before each step, so after the loop it holds the value for the last frame
			// stepped; for example, zaehler 3 gives HOT - 15.
			hot = HOT - app.zaehler * 5;
			app.schleife();
		}
		int glyphs = 0;
		for (int n2 = 0; n2 < FireChars.shoehe; n2++)
			for (int m2 = 0; m2 < FireChars.sbreite; m2++)
				if (app.zweidspix[FireChars.sbreite - m2 - 1][FireChars.shoehe - n2 - 1] == HOT) {
					assertEquals(hot, app.firegrafik[m2][n2 + 10]);
					glyphs++;
				}
		assertTrue(glyphs > 50);
		int[][] line = new int[FireChars.sbreite][];
		// Each column is copied because zweidspix is overwritten when the next line is written.
		for (int m2 = 0; m2 < FireChars.sbreite; m2++) line[m2] = app.zweidspix[m2].clone();
		return line;
	}

	@Test
	public void fireBurnsAndTheTextLinesFlareUpInTurn() throws Exception {
		FireChars app = startWithTexts("Hello", "World");
		int[][] first = assertLineWrittenAt(app, 30);
		int[][] second = assertLineWrittenAt(app, 70);
		assertFalse(Arrays.deepEquals(first, second));

		MediaTracker tracker = new MediaTracker(app);
		tracker.addImage(app.offscreenimage, 0);
		// Waits until the offscreen image is complete before painting from it.
		tracker.waitForAll();
		BufferedImage shot = new BufferedImage(360, 165, BufferedImage.TYPE_INT_RGB);
		app.paint(shot.getGraphics());
		boolean fire = false;
		for (int q = 3 * 360; q < 360 * 165; q++) { // pixel (360*165-q) shows firegrafik[n][m], turned upside down
			// Starting at 3*360 skips firegrafik row 0 and keeps y below 165; for example, q =
			// 1081 reads firegrafik[0][1] and checks pixel (359, 161).
			int rgb = app.palette[app.firegrafik[q % 360 / 3][q / 360 / 3]].getRGB();
			assertEquals(rgb, shot.getRGB((360 * 165 - q) % 360, (360 * 165 - q) / 360));
			fire |= rgb != 0xff000000;
		}
		assertTrue(fire);
	}

	@Test
	public void clickFreezesAndSecondClickSetsItGoing() throws Exception {
		FireChars app = startWithTexts("Hello");
		app.start();
		Thread first = app.runner;
		assertTrue(first.isAlive());

		app.mouseDown(null, 0, 0);
		assertTrue(app.frozen);
		assertNull(app.runner);
		// Once runner is cleared, the old thread must end on its own within two seconds.
		first.join(2000);
		assertFalse(first.isAlive());

		app.mouseDown(null, 0, 0);
		assertFalse(app.frozen);
		assertNotSame(first, app.runner);
		assertTrue(app.runner.isAlive());
		// Stops the second thread so it does not outlive the test.
		app.stop();
	}

	@Test
	public void mouseEnterShowsTheCreditLine() {
		FireChars app = startWithTexts("Hello");
		app.mouseEnter(null, 0, 0);
		assertEquals(Arrays.asList("Firechars by Jan Muster"), status);
		assertEquals("Firechars by Jan Muster", app.getAppletInfo());
	}

	@Test
	public void fontStyleNamesGiveTheirStylesInAnyCaseAndUnknownGivesPlain() {
		// Unknown style names fall back to Font.PLAIN.
		Object[][] cases = { { "plain", Font.PLAIN }, { "Bold", Font.BOLD }, { "iTALIC", Font.ITALIC }, { "Underline", Font.PLAIN } };
		for (Object[] c : cases) {
			FireChars app = start("Text1", "Hello", "FontName", "Serif", "FontStyle", (String) c[0], "FontSize", "17");
			assertEquals((String) c[0], new Font("Serif", (int) c[1], 17), app.F1);
		}
	}

	@Test
	public void textLinesCountStopsAtTheFirstMissingAndReachesTen() {
		// Text3 is missing, so Text4 is not counted.
		assertEquals(2, startWithTexts("One", "Two", null, "Four").pmax);
		String[] ten = new String[10];
		Arrays.fill(ten, "Line");
		assertEquals(10, startWithTexts(ten).pmax);
	}
}
