package com.teldefen.model;

/**
 * One stored clip: its row id, name and local file path.
 */
public class Clips {
    private String id, name, clipPath;

    public Clips(String id, String name, String clipPath) {
        this.id = id;
        this.name = name;
        this.clipPath = clipPath;
    }

    public String getClipPath() {
        return clipPath;
    }
}
