package com.welvalix.work.model;

/**
 * An item of the pick lists (cities, skills). toString() is the text the lists show.
 */
public abstract class PopWindowBean {

    public boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public abstract String getName();

    public abstract String getId();

    @Override
    public String toString() {
        return getName();
    }
}
