/*
 * Plugs UI export parsing into libGDX's AssetManager. The manager calls load synchronously on its
 * rendering thread, and load reads the resolved file as JSON into a CCExport. No parameters are
 * used, and nothing is loaded before it.
 */
package cocoloader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import org.freyja.libgdx.cocostudio.ui.model.CCExport;

/**
 * Loads CocoStudio UI exports through an AssetManager.
 */
public class CocoExportLoader extends SynchronousAssetLoader<CCExport, CocoExportLoader.Parameters> {
    public CocoExportLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public CCExport load(AssetManager assetManager, String fileName, FileHandle file, Parameters parameter) {
        Json json = new Json();
        // Keys that the export has but CCExport lacks are skipped rather than failing the load.
        json.setIgnoreUnknownFields(true);
        return json.fromJson(CCExport.class, file);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameters parameter) {
        // null tells the AssetManager that there are no dependencies to load first.
        return null;
    }

    /**
     * Empty; it exists only to supply the loader's parameter type.
     */
    public static class Parameters extends AssetLoaderParameters<CCExport> {
    }
}
