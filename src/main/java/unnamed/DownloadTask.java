/*
 * Downloads task.url into a file under task.info.folder, resuming a partial file when the task is
 * resumable. run takes the start offset from prepareFile, and download requests the rest with a
 * Range header. It then takes the offset and total from the reply's Content-Range and writes
 * 4096-byte chunks through UriFileWriter, reporting progress after each. Every exit from download
 * passes through reset. Cancelling only sets a flag, which the copy loop checks between chunks.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

import org.apache.http.HttpException;

import mdt.sdk.dashcam.TransferStatus;

public class DownloadTask extends TransferWorker {
    private HttpURLConnection connection;
    private UriFileWriter output;

    public DownloadTask(Context context) {
        // Codes in constructor order: progress 0, error 7, complete 1, stop 2, fail 5.
        super(context, TransferStatus.DOWNLOADING, TransferStatus.DOWNLOAD_FAIL, TransferStatus.DOWNLOADED, TransferStatus.DOWNLOAD_STOP, TransferStatus.DOWNLOAD_SOURCE_NOT_FOUND);
    }

    // Look up an existing file and return the offset to resume from
    private long prepareFile(TransferTask task) {
        long offset = 0l;
        TransferInfo transfer = task.info;

        // Example: a resumable task with an existing 1000-byte file returns 1000 and later sends
        // "Range: bytes=1000-". A non-resumable task deletes the file and returns 0, leaving
        // ensureFile to create a new one.
        transfer.targetFile = transfer.folder.findFile(transfer.path);

        if (transfer.targetFile != null && transfer.targetFile.exists()) {
            if (!task.resumable) {
                transfer.targetFile.delete();
                transfer.targetFile = null;
                return offset;
            }
            offset = transfer.targetFile.length();
        }
        return offset;
    }

    @Override
    public void run() {
        // With no task, the failure reaches the listener with null info.
        if(this.task == null){
            notifyFailure(new NullPointerException("Cannot be null"));
            reset();
            return;
        }
        long offset = prepareFile(this.task);
        // task.timeout is passed on as the connect and read timeout in milliseconds.
        download(this.task.info, this.task.url, offset, this.task.timeout);
    }

    private void openConnection(URL url, long offset, int millisecond) throws IOException {
        // Kept in a field so that reset can disconnect it.
        this.connection = (HttpURLConnection) url.openConnection();
        this.connection.setRequestMethod("GET");
        // Timeout.
        this.connection.setConnectTimeout(millisecond);
        this.connection.setReadTimeout(millisecond);
        // Add headers.
        this.connection.setRequestProperty("Connection", "close");
        // If file is incomplete, forward to download the rest.
        if (offset > 0L) {
            this.connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        this.connection.connect();
    }

    private void download(TransferInfo transfer, URL url, long offset, int millisecond) {
        try{
            openConnection(url, offset, millisecond);
            int responseCode = this.connection.getResponseCode();
            // A 404 is reported with failCode, the source-not-found status, instead of errorCode;
            // only 200 and 206 go on.
            if(responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                notifyError(new Exception(), failCode);
                return;
            } else if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                notifyFailure(new HttpException("Response code is " + responseCode));
                return;
            }

            this.connection.getContentType();
            long contentLength = this.connection.getContentLength();
            String contentRangeHeader = this.connection.getHeaderField("Content-Range");
            long total;
            if (!TextUtils.isEmpty(contentRangeHeader)) {
                // Example: "bytes 1000-4999/5000" gives total 5000 and offset 1000, replacing the
                // local offset with the server's start. A value that does not parse throws
                // NumberFormatException, which is reported as a failure.
                contentRangeHeader = contentRangeHeader.replace("bytes ", "");
                int dashIndex = contentRangeHeader.indexOf("-");
                int slashIndex = contentRangeHeader.indexOf("/");
                total = Long.parseLong(contentRangeHeader.substring(slashIndex+1, contentRangeHeader.length()));
                offset = Long.parseLong(contentRangeHeader.substring(0, dashIndex));
                long bytesRemaining = Long.parseLong(contentRangeHeader.substring(dashIndex+1, slashIndex));
            } else {
                // Without Content-Range the total is the Content-Length, which is -1 when the
                // server does not send one.
                total = contentLength;
            }
            InputStream input = this.connection.getInputStream();
            // The whole content is sent, so write from the beginning.
            if(contentLength == total) offset = 0l;

            // On false, ensureFile has already reported the create-fail status, and nothing more
            // is sent.
            if (ensureFile(this.task.info)) {
                // Open empty or existing file
                this.output = new UriFileWriter(this.context, transfer.targetFile.getUri());
                // Set position pointer to the offset.
                this.output.seek(offset);
                notifyProgress(offset, total);

                byte[] buffer = new byte[4096];
                int read;

                // Stops at end of stream or on cancel; a negative write result becomes an
                // IOException.
                while(!cancelled && (read = input.read(buffer)) > 0) {
                    if (this.output.write(ByteBuffer.wrap(buffer, 0, read)) < 0) throw new IOException("Write failed");
                    offset += read;
                    if(cancelled) break;
                    notifyProgress(offset, total);
                }
                // There is no complete report after a cancel, since cancel already sent the stop
                // status.
                if(!cancelled) notifyComplete(offset, total);
            }
        } catch (IOException | NumberFormatException e) {
            if(cancelled) return;
            notifyFailure(e);
        } finally{
            // Runs on every exit, so the finish listener fires once per download.
            reset();
        }
    }

    @Override
    public void reset(){
        // The base reset clears task and listener and calls the finish listener before the writer
        // and connection are closed here.
        super.reset();
        if(this.output != null) {
            try{
                this.output.close();
            }catch (IOException e){
                e.printStackTrace();
            }
            this.output = null;
        }

        if(this.connection != null){
            try{
                this.connection.disconnect();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        this.connection = null;
    }

    /**
     * targetFile is null here when prepareFile found no file or deleted it. It is then created with an empty
     * MIME type.
     */
    private boolean ensureFile(TransferInfo transfer){
        if (transfer.targetFile == null) {
            transfer.targetFile = transfer.folder.createFile("", transfer.path);
        }
        if(transfer.targetFile == null){
            this.listener.onProgress(transfer, 0l, -1l, TransferStatus.DOWNLOAD_FILE_CREATE_FAIL);
            return false;
        }
        return true;
    }
}
