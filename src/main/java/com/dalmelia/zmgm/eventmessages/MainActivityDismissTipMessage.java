/*
 * Event payload naming which tip to dismiss by a position and an optional child position, both
 * readable and replaceable through getters and setters.
 */
package com.dalmelia.zmgm.eventmessages;

public class MainActivityDismissTipMessage {
    private int dismissTipPosition;
    private int dismissTipChildPosition;

    /**
     * The two-argument form asserts that position is 1, a check that runs only when Java
     * assertions are enabled.
     */
    public MainActivityDismissTipMessage(int position, int childPosition) {
        assert (position == 1);
        this.dismissTipPosition = position;
        this.dismissTipChildPosition = childPosition;

    }

    /**
     * The single-argument form leaves the child position at its default of 0.
     */
    public MainActivityDismissTipMessage(int position) {
        assert (dismissTipChildPosition != 1);
        this.dismissTipPosition = position;
    }

    public int getDismissTipPosition() {
        return dismissTipPosition;
    }

    public void setDismissTipPosition(int dismissTipPosition) {
        this.dismissTipPosition = dismissTipPosition;
    }

    public int getDismissTipChildPosition() {
        return dismissTipChildPosition;
    }

    public void setDismissTipChildPosition(int dismissTipChildPosition) {
        this.dismissTipChildPosition = dismissTipChildPosition;
    }

}
