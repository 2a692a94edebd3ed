/*
 * Event payload naming which tip to show by a position and an optional child position, both
 * exposed through getters and setters.
 */
package com.dalmelia.zmgm.eventmessages;

public class MainActivityShowTipMessage {
    private int showTipPosition;
    private int showTipChildPosition;

    /**
     * Asserts position is 1, a check that runs only when Java assertions are enabled.
     */
    public MainActivityShowTipMessage(int position, int childPosition){
        assert (position == 1);
        this.showTipPosition = position;
        this.showTipChildPosition = childPosition;
    };

    /**
     * The child position keeps its default of 0 in this form.
     */
    public MainActivityShowTipMessage(int position){
        assert (showTipChildPosition != 1);
        this.showTipPosition = position;
    };

    public int getShowTipPosition() {
        return showTipPosition;
    }

    public void setShowTipPosition(int showTipPosition) {
        this.showTipPosition = showTipPosition;
    }

    public int getShowTipChildPosition() {
        return showTipChildPosition;
    }

    public void setShowTipChildPosition(int showTipChildPosition) {
        this.showTipChildPosition = showTipChildPosition;
    }

}
