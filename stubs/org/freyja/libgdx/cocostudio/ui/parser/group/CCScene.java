/*
 * Stand-in for the CocoStudio UI loader for libGDX, an outside library that cannot be had here:
 * a small reader of the CocoStudio UI export JSON (a widget tree of Panel, ImageView and Label)
 * that builds scene2d Groups, Images from atlas regions and Labels in the given fonts.
 */
package org.freyja.libgdx.cocostudio.ui.parser.group;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;

import org.freyja.libgdx.cocostudio.ui.CocoStudioUIEditor;
import org.freyja.libgdx.cocostudio.ui.model.CCExport;

/**
 * Reads a CocoStudio UI export, skipping unknown fields, and builds its widget tree recursively.
 * An ImageView becomes an Image of an atlas region, a Label becomes a Label in a named font scaled
 * to fontSize, and any other widget becomes a Group of its children. A missing region or font
 * throws. Each position subtracts anchor times size, with anchors defaulting to 0.5, or 0 for
 * groups, and rotation is negated.
 */
public class CCScene {
    private static final int[] ALIGNMENTS = {Align.left, Align.center, Align.right};

    /** The scene of an internal export file, as a Group sized like its root panel. */
    public static Group parse(CocoStudioUIEditor editor, String path) {
        Json json = new Json();
        json.setIgnoreUnknownFields(true);
        CCExport export = json.fromJson(CCExport.class, Gdx.files.internal(path));
        return (Group) build(editor, export.widgetTree);
    }

    private static Actor build(CocoStudioUIEditor editor, CCExport.Widget widget) {
        CCExport.Options o = widget.options;
        Actor actor;
        float anchor = 0.5f;
        if ("ImageView".equals(widget.classname)) {
            TextureAtlas atlas = editor.atlases.get(atlasName(editor, o.fileNameData.plistFile));
            String region = o.fileNameData.path.replaceFirst("\\.png$", "");
            TextureAtlas.AtlasRegion found = atlas == null ? null : atlas.findRegion(region);
            if (found == null) {
                throw new IllegalArgumentException("No region " + o.fileNameData.path + " in " + o.fileNameData.plistFile);
            }
            actor = new Image(found);
            if (o.width == 0 || o.height == 0) {
                o.width = found.getRegionWidth();
                o.height = found.getRegionHeight();
            }
        } else if ("Label".equals(widget.classname)) {
            BitmapFont font = editor.fonts.get(o.fontName);
            if (font == null) {
                throw new IllegalArgumentException("No font " + o.fontName);
            }
            Label label = new Label(o.text == null ? "" : o.text, new Label.LabelStyle(font, null));
            if (o.fontSize > 0) {
                label.setFontScale(o.fontSize / font.getLineHeight());
            }
            label.setAlignment(ALIGNMENTS[o.hAlignment]);
            actor = label;
        } else {
            Group group = new Group();
            for (CCExport.Widget child : widget.children) {
                group.addActor(build(editor, child));
            }
            actor = group;
            anchor = 0;
        }
        actor.setName(o.name);
        actor.setSize(o.width, o.height);
        float ax = o.anchorPointX != null ? o.anchorPointX : anchor;
        float ay = o.anchorPointY != null ? o.anchorPointY : anchor;
        actor.setPosition(o.x - ax * o.width, o.y - ay * o.height);
        actor.setOrigin(ax * o.width, ay * o.height);
        actor.setScale(o.scaleX, o.scaleY);
        actor.setRotation(-o.rotation);
        actor.setVisible(o.visible);
        actor.setColor(o.colorR / 255f, o.colorG / 255f, o.colorB / 255f, o.opacity / 255f);
        actor.setTouchable(o.touchAble ? Touchable.enabled : actor instanceof Group ? Touchable.childrenOnly : Touchable.disabled);
        return actor;
    }

    /** "ui.plist" or "ui/ui.plist" name the atlas "ui". */
    private static String atlasName(CocoStudioUIEditor editor, String plistFile) {
        String name = plistFile == null ? "" : plistFile;
        if (name.startsWith(editor.dirName)) {
            name = name.substring(editor.dirName.length());
        }
        return name.replaceFirst("\\.plist$", "");
    }
}
