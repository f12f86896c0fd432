package com.fpt.ivs.akaAT.common;

/**
 * Directions are Left, Right, Up and Down
 */
public enum Direction {
  /**
   * Constants' ordinals follow this order; reordering changes them.
   */
  LEFT, RIGHT, UP, DOWN;
}
