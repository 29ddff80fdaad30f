/*
 * Plain holder filled through setters, with strings such as color and image kept as given. The
 * title is what RingtonesActivity compares against each track's category.
 */
package com.valtavex.valtavex_encyclopedie.model;

/**
 * One category of the catalogue, as read from the JSON by SplashActivity.
 */
public class Category {
    private String title;
    private String description;
    private String image;
    private String color;
    private String note;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
