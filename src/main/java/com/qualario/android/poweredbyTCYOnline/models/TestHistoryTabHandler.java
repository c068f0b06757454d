package com.qualario.android.poweredbyTCYOnline.models;

/** One test-history tab: its title and the type of history it lists. */
public class TestHistoryTabHandler {

    private String name, type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
