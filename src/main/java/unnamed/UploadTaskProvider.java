/*
 * Makes its base controller build a new UploadTask on each createWorker call.
 */
package unnamed;

import android.content.Context;

public class UploadTaskProvider extends AbstractTransferController {
    UploadTaskProvider(Context context) {
        super(context);
    }

    @Override
    TransferWorker createWorker() {
        return new UploadTask(context);
    }
}
