/*
 * Callbacks reporting a download's loaded/total progress, finished file, or failure.
 */
package app.loading;

import java.io.File;

public interface DownloadListener {
    void onComplete(File file);

    void onError();

    void onProgress(long loaded, long total);
}
