/*
 * Stand-in for the CocoStudio UI loader for libGDX, an outside library that cannot be had here:
 * a small reader of the CocoStudio UI export JSON (a widget tree of Panel, ImageView and Label)
 * that builds scene2d Groups, Images from atlas regions and Labels in the given fonts.
 */
package org.freyja.libgdx.cocostudio.ui.model;

import com.badlogic.gdx.utils.Array;

/** A CocoStudio UI export: its design size and widget tree. */
public class CCExport {
    public float designWidth;
    public float designHeight;
    public Widget widgetTree;

    public static class Widget {
        public String classname;
        public Options options = new Options();
        public Array<Widget> children = new Array<>();
    }

    public static class Options {
        public String name;
        public float x;
        public float y;
        public float width;
        public float height;
        public Float anchorPointX;
        public Float anchorPointY;
        public float scaleX = 1;
        public float scaleY = 1;
        public float rotation;
        public boolean visible = true;
        public boolean touchAble;
        public int opacity = 255;
        public int colorR = 255;
        public int colorG = 255;
        public int colorB = 255;
        /** An image: the region path in the atlas named by plistFile. */
        public Resource fileNameData;
        /** A label: its text, font file and height, and alignment (0 left, 1 centre, 2 right). */
        public String text;
        public String fontName;
        public float fontSize;
        public int hAlignment;
    }

    public static class Resource {
        public String path;
        public String plistFile;
    }
}
