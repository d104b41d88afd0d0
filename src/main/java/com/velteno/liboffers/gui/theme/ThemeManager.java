package com.velteno.liboffers.gui.theme;

/**
 * Holds the theme that the offers GUI draws with.
 */
public class ThemeManager {

    private static final ThemeManager instance = new ThemeManager();

    private Theme activeTheme;

    public static ThemeManager getInstance() {
        return instance;
    }

    public Theme activeTheme() {
        return activeTheme;
    }

    public void setActiveTheme(String name) {
        activeTheme = new Theme(name);
    }
}
