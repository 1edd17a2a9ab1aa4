/*
 * Two values naming a step direction, forward or backward.
 */
package jp.co.telladex.memorieslostonthebeach;

enum Direction {
    NEXT,
    PREVIOUS
}
