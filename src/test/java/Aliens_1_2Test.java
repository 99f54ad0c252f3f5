/*
 * Tests the Aliens_1_2 sketch without a window. Each test gets a fresh sketch whose exit() only
 * counts its calls, drawing into an offscreen Java2D surface, after one setup() and one draw().
 * Helpers simulate clicks, read pixels to tell whether a button was drawn, and put aliens straight
 * into the sketch's list. The tests then run frames and check the pause flag, score, laser and
 * alien lists, toRemove flags and drawn pixels.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import processing.awt.PGraphicsJava2D;
import processing.core.PApplet;
import processing.core.PImage;

// Le sketch tourne sans fenêtre : setup(), draw() et mousePressed() sont appelés comme Processing le fait.
class Aliens_1_2Test {

	/**
	 * Counts calls to the overridden exit(), so the exit button can be checked without the sketch
	 * really exiting.
	 */
	int exits = 0;
	Aliens_1_2 a;

	@BeforeEach
	void setup() throws Exception {
		a = new Aliens_1_2() {
			public void exit() {
				exits++;
			}
		};
		a.width = 800;
		a.height = 600;
		// The surface is not primary and has the sketch's size, and beginDraw() is never closed,
		// so each draw() renders into it and g.get can read the pixels back.
		PGraphicsJava2D g = new PGraphicsJava2D();
		g.setParent(a);
		g.setPrimary(false);
		g.setSize(a.width, a.height);
		g.beginDraw();
		a.g = g;
		// sketchPath is private in PApplet, so reflection sets it to the working directory before
		// setup() resolves any paths.
		Field sketchPath = PApplet.class.getDeclaredField("sketchPath");
		sketchPath.setAccessible(true);
		sketchPath.set(a, System.getProperty("user.dir"));
		a.setup();
		a.draw();
	}

	// la souris va au point, une image passe, puis le clic et l'image suivante
	void click(int x, int y) {
		a.mouseX = x;
		a.mouseY = y;
		a.draw();
		a.mousePressed();
		a.draw();
	}

	// un clic au centre du bouton, qu'il soit montré ou caché
	void click(Aliens_1_2.Button b) {
		// Clicks the middle of the button, e.g. x=100 and dx=200 give x=200, with the float
		// truncated to int.
		click((int) (b.x + b.dx / 2), (int) (b.y + b.dy / 2));
	}

	boolean shown(Aliens_1_2.Button b) {
		// Reads the pixel one step inside the top-left corner of the last frame; only an exact
		// match with baseColor counts as shown.
		return a.g.get((int) b.x + 1, (int) b.y + 1) == b.baseColor;
	}

	Aliens_1_2.Alien alien(float x, float y) {
		// Alien is an inner class, so it is built with a.new from the sketch's own radius, image
		// and player; once it is in the list, the next draw() handles it.
		Aliens_1_2.Alien alien = a.new Alien(x, y, a.alienRadius, a.alienImage, a.player);
		a.aliens.add(alien);
		return alien;
	}

	@Test
	void startShowsTheButtonsAndAZeroScore() {
		assertTrue(shown((Aliens_1_2.Button) a.gui.nodes[0]));
		assertTrue(shown(a.startgame));
		assertTrue(shown(a.exitGame));
		assertEquals(0, a.score);
		assertTrue(a.jeu.pause);
	}

	@Test
	void startButtonStartsPlayAndSendsAliens() {
		click(a.startgame);
		assertFalse(a.jeu.pause);
		assertFalse(shown(a.startgame));
		assertFalse(shown(a.exitGame));
		assertEquals(0, a.aliens.nodes.length);
		// Setting topA more than intervalA back makes the spawn timer due at once.
		a.topA = a.millis() - a.intervalA - 1;
		a.draw();
		a.draw();
		assertEquals(1, a.aliens.nodes.length);
	}

	@Test
	void shipFollowsTheMouseAndStaysOnScreen() {
		click(a.startgame);
		a.mouseX = 300;
		a.draw();
		assertEquals(300, a.player.x);
		a.mouseX = 0;
		a.draw();
		assertEquals(25, a.player.x);
		a.mouseX = a.width;
		a.draw();
		assertEquals(a.width - 25, a.player.x);
	}

	@Test
	void clickInPlayFiresALaserUp() {
		click(a.startgame);
		assertEquals(0, a.lasers.nodes.length);
		click(100, 400);
		assertEquals(1, a.lasers.nodes.length);
		Aliens_1_2.SpriteImage laser = (Aliens_1_2.SpriteImage) a.lasers.nodes[0];
		assertEquals(a.player.x, laser.x);
		assertTrue(laser.y < a.player.y);
	}

	@Test
	void laserHittingAnAlienRemovesBothAndScoresTenOnce() {
		click(a.startgame);
		// With the largest interval no new alien spawns, so only the placed one can be hit.
		a.intervalA = Integer.MAX_VALUE;
		Aliens_1_2.Alien alien = alien(100, a.player.y - 200);
		click(100, 400);
		// Twelve frames give the laser time to cover the 200 px up to the alien.
		for (int i = 0; i < 12; i++) a.draw();
		assertTrue(alien.toRemove);
		assertTrue(a.lasers.nodes[0].toRemove);
		assertEquals(10, a.score);
	}

	@Test
	void alienReachingTheShipEndsTheGameAndStartRestartsIt() {
		click(a.startgame);
		click(100, 400);
		a.score = 30;
		// An alien placed on the ship collides during the next draw().
		alien(a.player.x, a.player.y);
		a.draw();
		assertTrue(a.jeu.pause);
		assertEquals(0, a.aliens.nodes.length);
		assertEquals(0, a.lasers.nodes.length);
		assertTrue(shown(a.startgame));
		assertTrue(shown(a.exitGame));
		click(a.startgame);
		assertFalse(a.jeu.pause);
		assertEquals(0, a.score);
		assertEquals(0, a.lasers.nodes.length);
	}

	@Test
	void aliensMoreThan100PxBelowTheWindowAreRemoved() {
		click(a.startgame);
		// With height 600, y=700 is kept and y=701 is removed, so the limit height+100 itself
		// stays in.
		Aliens_1_2.Alien kept = alien(700, a.height + 100);
		Aliens_1_2.Alien gone = alien(700, a.height + 101);
		a.draw();
		assertFalse(kept.toRemove);
		assertTrue(gone.toRemove);
	}

	@Test
	void collisionsButtonTogglesTheCircles() {
		click((Aliens_1_2.Button) a.gui.nodes[0]);
		assertTrue(a.pglobal.debug);
		click(a.startgame);
		// -1 is opaque white, the colour found 20 px above the ship only while debug circles are
		// drawn.
		assertEquals(-1, a.g.get((int) a.player.x, (int) a.player.y - 20));
		click((Aliens_1_2.Button) a.gui.nodes[0]);
		assertFalse(a.pglobal.debug);
		assertNotEquals(-1, a.g.get((int) a.player.x, (int) a.player.y - 20));
	}

	@Test
	void exitButtonExits() {
		click(a.exitGame);
		assertEquals(1, exits);
	}

	@Test
	void hiddenButtonsIgnoreClicksUntilTheGameEnds() {
		click(a.startgame);
		a.score = 20;
		click(a.exitGame);
		click(a.startgame);
		assertEquals(0, exits);
		assertEquals(20, a.score);
		alien(a.player.x, a.player.y);
		a.draw();
		click(a.exitGame);
		click(a.startgame);
		assertEquals(1, exits);
		assertEquals(0, a.score);
	}

	@Test
	void explosionLoopsOverItsImages() {
		PImage first = a.createImage(1, 1, PApplet.RGB);
		Aliens_1_2.Explosion still = a.new Explosion(0, 0, 10, first);
		still.run();
		still.run();
		assertSame(first, still.image);
		Aliens_1_2.Explosion explosion = a.new Explosion(0, 0, 10, first);
		PImage[] images = { a.createImage(1, 1, PApplet.RGB), a.createImage(1, 1, PApplet.RGB), a.createImage(1, 1, PApplet.RGB) };
		for (PImage i : images) explosion.addImage(i);
		// Runs cycle through the three added images in order and wrap, so the fourth run shows
		// images[0] again.
		for (int i = 0; i < 7; i++) {
			explosion.run();
			assertSame(images[i % 3], explosion.image);
		}
	}
}
