/*
 * Plain mutable record of an image's directory, name, path, orientation and size, starting
 * unselected with dirImageNum 0.
 */
package com.l99.dovebox.common.data.dao;

public class LocalPhoto {
    public String dir;
    public String name;
    public int orientation;
    public String path;
    public boolean isSelected = false;
    public int dirImageNum = 0;

    public int width;
    public int height;
}
