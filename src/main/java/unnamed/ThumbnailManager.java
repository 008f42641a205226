/*
 * Queues and cancels thumbnail fetches as type-2 tasks. It has its own lazily created instance and
 * DownloadController, separate from the file downloads.
 */
package unnamed;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.net.MalformedURLException;
import java.net.URL;

public class ThumbnailManager extends DownloadScheduler {
    public static final String TAG = ThumbnailManager.class.getSimpleName();
    private static volatile ThumbnailManager instance;
    private static Object lock = new Object();

    public ThumbnailManager(AbstractTransferController controller) {
        super(TAG, controller);
    }

    public static ThumbnailManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ThumbnailManager(new DownloadController(context));
                }
            }
        }
        return instance;
    }

    private URL buildThumbUrl(String host, String fileName) {
        if (fileName != null) {
            String thumbUrlString = String.format("http://%s/thumb%s", host, fileName.replace("/SD/", "/"));
            URL thumbUrl = null;
            try {
                thumbUrl = new URL(thumbUrlString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return thumbUrl;
        } else {
            return null;
        }
    }

    // Task type 2: thumbnail download
    public void enqueueThumbnail(String host, Object owner, DocumentFile folder, String filePath, String fileName, boolean urgent, int priority, boolean overwrite, int timeout) {
        enqueue(buildThumbUrl(host, fileName), 2, owner, folder, filePath, fileName, urgent, priority, overwrite, timeout);
    }

    /**
     * Follows the same filePath rules as file downloads: null cancels every thumbnail task and an
     * empty path is reported at once.
     */
    public void cancelThumbnail(String filePath, boolean destroyFile, int timeout) {
        handleRequest(2, filePath, destroyFile, timeout);
    }
}
