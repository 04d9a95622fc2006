/*
 * Four device orientations, each giving a rotation in degrees: 0, 90, -90 or 180.
 */
package app.interview;

import kotlin.NoWhenBranchMatchedException;

public enum Orientation {
    TOP_UP,
    LEFT_UP,
    RIGHT_UP,
    BOTTOM_UP;

    public final float getRotation() {
        switch (this) {
            case TOP_UP:
                return 0.0f;
            case LEFT_UP:
                return 90.0f;
            case RIGHT_UP:
                return -90.0f;
            case BOTTOM_UP:
                return 180.0f;
            // None of the four constants reaches this branch.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

}
