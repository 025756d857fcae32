/*
 * Stand-in for the CocoStudio UI loader for libGDX, an outside library that cannot be had here:
 * a small reader of the CocoStudio UI export JSON (a widget tree of Panel, ImageView and Label)
 * that builds scene2d Groups, Images from atlas regions and Labels in the given fonts.
 */
package org.freyja.libgdx.cocostudio.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.Collection;
import java.util.Map;

/** The fonts and atlases that scenes draw with, keyed by the names the exports give. */
public class CocoStudioUIEditor {
    public final Map<String, BitmapFont> fonts;
    public final Map<String, TextureAtlas> atlases;
    public String dirName = "";

    /**
     * Ignores jsonFile and textureAtlases; the library's editor reads its export from jsonFile,
     * here CCScene.parse reads it.
     */
    public CocoStudioUIEditor(FileHandle jsonFile, Map<String, BitmapFont> fonts, Collection<TextureAtlas> textureAtlases,
                              Map<String, TextureAtlas> atlases) {
        this.fonts = fonts;
        this.atlases = atlases;
    }

    /** The folder the export names its atlases in, such as "ui/". */
    public void setDirName(String dirName) {
        this.dirName = dirName;
    }
}
