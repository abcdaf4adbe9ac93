/*
 * Groups selector images under one folder; name, path and cover are fixed at construction, while
 * getImages returns the live list, so callers add pictures to it directly.
 */
package cn.drabevex.easyandroid.imageselector;

import java.util.ArrayList;

/**
 * A folder of pictures in the selector: its name, absolute path, cover picture and pictures.
 */
public class Folder {
    private final String name;
    private final String path;
    private final Image cover;
    private final ArrayList<Image> images = new ArrayList<>();

    public Folder(String name, String path, Image cover) {
        this.name = name;
        this.path = path;
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Image getCover() {
        return cover;
    }

    public ArrayList<Image> getImages() {
        return images;
    }
}
