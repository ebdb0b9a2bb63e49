/*
 * Holds a mutable list of tips that starts empty; setTips replaces it, and getLastTip returns the
 * final element, or null when the list is empty or null.
 */
package com.evvirio.protocool.util.storage;

import java.util.ArrayList;

public class DayTipContainer {

    private ArrayList<Tip> tips = new ArrayList<>();

    public DayTipContainer() {

    }

    public ArrayList<Tip> getTips() {
        return tips;
    }

    public void setTips(ArrayList<Tip> tips) {
        this.tips = tips;
    }

    public Tip getLastTip() {
        Tip tip = null;
        try {
            tip = getTips().get(getTips().size() - 1);
        } catch (Exception e) {
        }
        return tip;
    }

}
