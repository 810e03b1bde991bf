package com.teldefen.model;

/**
 * One stored picture: its row id, name and local file path.
 */
public class Pics {
    private String id, name, image;

    public Pics(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
