package mdt.sdk.dashcam;

import java.util.HashMap;

/**
 * Map values are typed Object, so readers must cast each entry themselves.
 */
public interface FileListCallback {
    /**
     * Callback when get file info.
     * @param dir directory of the file
     * @param filehash file info
     * @param hasMore whether more pages follow
     */
    void onGet(String dir, HashMap<String, Object> filehash, boolean hasMore);
}
