package com.quariro.abkareno.model;

/**
 * A tile of a grid or list: its title and its drawable.
 */
public class HomeModel {
    private final String text;
    private final int drawable;

    public HomeModel(String text, int drawable) {
        this.text = text;
        this.drawable = drawable;
    }

    public String getText() {
        return text;
    }

    public int getDrawable() {
        return drawable;
    }
}
