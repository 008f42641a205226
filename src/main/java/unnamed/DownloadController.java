/*
 * Supplies a DownloadTask, built with the controller's context, as the worker for the shared
 * controller logic.
 */
package unnamed;

import android.content.Context;

public class DownloadController extends AbstractTransferController {


    DownloadController(Context context) {
        super(context);
    }

    @Override
    TransferWorker createWorker() {
        return new DownloadTask(context);
    }

}
