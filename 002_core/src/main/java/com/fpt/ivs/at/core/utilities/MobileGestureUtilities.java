/*
 * Builds W3C touch action sequences for one finger. Each public method makes a new touch pointer
 * input named finger. startAt moves that finger to the point and presses it down, and the method
 * then adds its own steps. The sequence is returned without being performed, so the caller hands
 * it to the driver.
 */
package com.fpt.ivs.at.core.utilities;

import java.time.Duration;

import org.openqa.selenium.interactions.Pause;
import org.openqa.selenium.interactions.PointerInput;
import org.openqa.selenium.interactions.Sequence;

/**
 * W3C touch sequences for AppiumDriver.perform; coordinates are in the viewport.
 */
public class MobileGestureUtilities {

	/**
	 * Every gesture begins with this zero-length move in viewport coordinates, so the press lands
	 * at (x, y) and any later move starts from there.
	 */
	private static Sequence startAt(PointerInput finger, int x, int y) {
		Sequence seq = new Sequence(finger, 1);
		seq.addAction(finger.createPointerMove(Duration.ZERO, PointerInput.Origin.viewport(), x, y));
		seq.addAction(finger.createPointerDown(PointerInput.MouseButton.LEFT.asArg()));
		return seq;
	}

	public static Sequence createTapAction(int x, int y) {
		PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");
		return startAt(finger, x, y)
				.addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));
	}

	/**
	 * Two press-and-lift pairs at one point, 100 ms apart. The second press needs no move, because
	 * the pointer stays where the first lift left it.
	 */
	public static Sequence createDoubleTapAction(int x, int y) {
		PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");
		return startAt(finger, x, y)
				.addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()))
				.addAction(new Pause(finger, Duration.ofMillis(100)))
				.addAction(finger.createPointerDown(PointerInput.MouseButton.LEFT.asArg()))
				.addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));
	}

	/**
	 * The pause between press and lift sets how long the hold lasts; for example,
	 * Duration.ofSeconds(2) keeps the finger down for two seconds.
	 */
	public static Sequence createLongPressAction(int x, int y, Duration duration) {
		PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");
		return startAt(finger, x, y)
				.addAction(new Pause(finger, duration))
				.addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));
	}

	/**
	 * Presses at (x1, y1), moves to (x2, y2) over duration, then lifts.
	 */
	public static Sequence createMoveAction(int x1, int y1, int x2, int y2, Duration duration) {
		// The second move takes the whole duration, so it sets the swipe speed: 500 px over
		// Duration.ofMillis(250) moves about 2 px per millisecond.
		PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");
		return startAt(finger, x1, y1)
				.addAction(finger.createPointerMove(duration, PointerInput.Origin.viewport(), x2, y2))
				.addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));
	}
}
