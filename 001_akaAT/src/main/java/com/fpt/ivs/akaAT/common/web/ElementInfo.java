/*
 * Holds an on-screen rectangle, taken from a WebElement's size and location or given as a size at
 * origin 0,0, and keeps its center point and four edges in step with position and size. setPosX
 * and setPosY recompute edges and center from position and size, while the addTo*Bound methods
 * move one edge and recompute size and center from it. Integer division rounds centers down: width
 * 101 at posX 20 gives centerX 70.
 */
package com.fpt.ivs.akaAT.common.web;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebElement;

public class ElementInfo {

	private static final Logger LOGGER = LogManager.getLogger(ElementInfo.class);
	
	private int width;
	private int height;
	private int posX;
	private int posY;
	//Helpful and commonly used points for scrolling
    private int centerY;
    private int centerX;
	//Points
	private int rightBound;
	private int leftBound;
	private int topBound;
	private int bottomBound;

	public ElementInfo(WebElement element) {
		width = element.getSize().getWidth();
		height = element.getSize().getHeight();
		posX = element.getLocation().getX();
		posY = element.getLocation().getY();
		centerY = (height / 2) + posY;
		centerX = (width / 2) + posX;
		rightBound = posX + width;
		leftBound = posX;
		topBound = posY;
		bottomBound = posY + height;
	}

	public ElementInfo(int width, int height) {
		this.width = width;
		this.height = height;
		this.posX = 0;
		this.posY = 0;
		centerY = (height / 2) + posY;
		centerX = (width / 2) + posX;
		rightBound = posX + width;
		leftBound = posX;
		topBound = posY;
		bottomBound = posY + height;
	}

	public void printDimensions() {
		LOGGER.info("width: " + width);
		LOGGER.info("height: " +height);
		LOGGER.info("posX: " +posX);
		LOGGER.info("posY: " +posY);
		LOGGER.info("centerY: " + centerY);
		LOGGER.info("centerX: " + centerX);
		LOGGER.info("rightBound: " +rightBound);
		LOGGER.info("leftBound: " +leftBound);
		LOGGER.info("topBound: " +topBound);
		LOGGER.info("bottomBound: " +bottomBound);
		LOGGER.info("");

	}

	public void adjustDimensionsByPos() {
		centerY = (height / 2) + posY;
		centerX = (width / 2) + posX;
		rightBound = posX + width;
		leftBound = posX;
		topBound = posY;
		bottomBound = posY + height;
	}

	/**
	 * Recomputes the same values as adjustDimensionsByPos, always from posX, posY, width and
	 * height; the edges are never the input here.
	 */
	public void adjustDimensionsByBounds() {
		rightBound = posX + width;
		leftBound = posX;
		topBound = posY;
		bottomBound = posY + height;
		centerY = (height / 2) + posY;
		centerX = (width / 2) + posX;

	}
	
	/**
	 * Moves the right edge only: posX stays and width changes by the offset. Width 100 at posX 20
	 * with offset 10 gives right edge 130, width 110 and centerX 75.
	 */
	public void addToRightBound(int offset) {
		this.rightBound += offset;
		width = this.rightBound  - leftBound;
		centerX = (width / 2) + posX;
	}
	
	/**
	 * The left edge carries posX with it, so the right edge stays fixed: left 20 and right 120
	 * with offset 10 give posX 30, width 90 and centerX 75.
	 */
	public void addToLeftBound(int offset) {
		this.leftBound += offset;
		posX = this.leftBound;
		width = rightBound  - this.leftBound;
		centerX = (width / 2) + posX;
	}
	
	/**
	 * The vertical counterpart of addToLeftBound: posY follows the top edge and the bottom edge
	 * stays put.
	 */
	public void addToTopBound(int offset) {
		this.topBound += offset;
		posY = this.topBound;
		height = bottomBound  - this.topBound;
		centerY = (height / 2) + posY;
	}
	
	public void addToBottomBound(int offset) {
		this.bottomBound += offset;
		height = this.bottomBound  - topBound;
		centerY = (height / 2) + posY;
	}
	
	//Getters and setters
	public int getWidth() {
		return width;
	}

	/**
	 * Width and height are kept, so every edge and the center shift along with the new position.
	 */
	public void setPosX(int posX) {
		this.posX = posX;
		adjustDimensionsByPos();
	}
	
	public void setPosY(int posY) {
		this.posY = posY;
		adjustDimensionsByPos();
	}
	
	public int getHeight() {
		return height;
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}

	public int getCenterY() {
		return centerY;
	}

	public int getCenterX() {
		return centerX;
	}

	public int getRightBound() {

		return rightBound;
	}

	public int getLeftBound() {
		return leftBound;
	}

	public int getTopBound() {
		return topBound;
	}

	public int getBottomBound() {
		return bottomBound;
	}
}
