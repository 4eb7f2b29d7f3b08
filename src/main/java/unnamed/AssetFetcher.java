/*
 * Glide data fetcher that opens a bundled asset by its path through two subclass hooks. loadData
 * calls openAsset and keeps the result, and cleanup passes that same object to closeAsset, logging
 * a failed close at verbose level only. Cancellation does nothing, and the id Glide asks for is
 * the asset path.
 */
package unnamed;

import android.content.res.AssetManager;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;

public abstract class AssetFetcher<T> implements DataFetcher<T> {

    private final String assetPath;
    /**
     * Stays null until loadData succeeds, so cleanup called before any load, or after a failed
     * first open, closes nothing.
     */
    private T data;
    private final AssetManager assets;

    public AssetFetcher(AssetManager assets, String assetPath) {
        this.assets = assets;
        this.assetPath = assetPath;
    }

    @Override
    public T loadData(Priority priority) throws Exception {
        data = openAsset(assets, assetPath);
        return data;
    }

    @Override
    public void cleanup() {
        if (data != null) {
            try {
                closeAsset(data);
            } catch (IOException e) {
                if (Log.isLoggable("AssetUriFetcher", Log.VERBOSE)) {
                    Log.v("AssetUriFetcher", "Failed to close data", e);
                }
            }
        }
    }

    @Override
    public void cancel() {
        // Cancellation is not supported.
    }

    @Override
    public String getId() {
        return assetPath;
    }

    protected abstract T openAsset(AssetManager assetManager, String assetPath)
            throws IOException;
    protected abstract void closeAsset(T data) throws IOException;
}
