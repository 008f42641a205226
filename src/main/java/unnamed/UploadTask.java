/*
 * Uploads task.info.targetFile to task.url with the Apache HttpClient, reporting progress per
 * 4096-byte chunk. run rejects a missing task or file. upload then sets both timeouts, reports 0
 * of the file length and executes the POST on the calling thread. The body's overridden streaming
 * methods add to bytesSent and call notifyProgress after each chunk, stopping early once
 * cancelled. cancel and the finally block both shut down the client's connection manager; cancel
 * does it to break a POST blocked on I/O.
 */
package unnamed;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import mdt.sdk.dashcam.TransferStatus;

/**
 * Posts task.info.targetFile to task.url. Resumable tasks send a multipart body and others send a
 * raw octet-stream. Codes are progress 8, error 14, complete 9, stop 10, fail 12.
 */
public class UploadTask extends TransferWorker {
    private final static String TAG = UploadTask.class.getSimpleName();
    /**
     * A field so that cancel, on another thread, can shut down the client that upload is using.
     */
    private DefaultHttpClient httpClient;
    /**
     * Running count of body bytes written, read by both streaming overrides for progress.
     */
    private long bytesSent;

    public UploadTask(Context context) {
        super(context, TransferStatus.UPLOADING, TransferStatus.UPLOAD_FAIL, TransferStatus.UPLOADED, TransferStatus.UPLOAD_STOP, TransferStatus.UPLOAD_SOURCE_NOT_FOUND);
    }


    @Override
    public void run() {
        if(this.task == null){
            notifyFailure(new NullPointerException("Cannot be null"));
            reset();
            return;
        }
        DocumentFile f = this.task.info.targetFile;
        // A missing file is reported with errorCode, not failCode; a null file gives an exception
        // with a null message.
        if(f == null || !f.exists()){
            notifyFailure(new FileNotFoundException(f == null ? null : f.getUri().toString()));
            reset();
            return;
        }

        // task.timeout is used as both the connection and the socket timeout.
        upload(this.task.info, this.task.url, this.task.timeout);
    }

    private void upload(TransferInfo task, URL url, int timeout){
        try {

            // A URL that cannot become a URI throws here and lands in the catch as a failure.
            HttpPost post = new HttpPost(url.toURI());
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            HttpConnectionParams.setSoTimeout(params, timeout);

            this.httpClient = new DefaultHttpClient(params);

            // Create entity
            long length = task.targetFile.length();
            // The file's length is both the progress total and the amount reported on completion.
            this.notifyProgress(0l, length);

            if(task.resumable) {
                Part[] parts = {createFilePart(task)};
                MultipartEntity multipartEntity = new MultipartEntity(parts);
                post.setEntity(multipartEntity);
            }else{
                // The raw body reads through a java.io.File built from the document URI's path.
                FileEntity entity = createFileEntity(new File(task.targetFile.getUri().getPath()));
                post.setEntity(entity);
            }

            // Blocks until the reply; a shutdown from cancel makes it throw, and the catch then
            // reports nothing.
            HttpResponse response = this.httpClient.execute(post);
            int statusCode = response.getStatusLine().getStatusCode(); //HTTP Status Code
            // Any of 200, 201, 202 or 206 counts as done, and it is reported as length of length.
            if(statusCode == 200 || statusCode == 201 || statusCode == 202 || statusCode == 206 ){
                this.notifyComplete(length, length);
            }else{
                this.notifyFailure(new HttpException("Response code is " + statusCode));
            }
        } catch (Exception e) {
            if(this.cancelled) return;
            this.notifyFailure(e);
        } finally {
            // Shut down on every path, which releases the connection.
            if(this.httpClient != null) this.httpClient.getConnectionManager().shutdown();
            this.reset();
        }
    }

    /**
     * Streams the file in 4096-byte chunks and reports progress after each one. Errors inside are
     * logged and rethrown.
     */
    private FileEntity createFileEntity(final File file){
        FileEntity entity = new FileEntity(file, "application/octet-stream") {
            @Override
            public void writeTo(OutputStream outputStream) throws IOException {
                int chunkSize = 4096;
                byte[] buffer = new byte[chunkSize];
                int len;

                // The progress total is the file's length on disk.
                long bytesToSend = file.length();

                InputStream is = null;
                try {
                    is = getContent();
                    // read returns -1 at end of file. Each chunk is written and counted, then
                    // reported unless the task was cancelled; returning early ends the body short.
                    while ((len = is.read(buffer)) >= 0) {
                        outputStream.write(buffer, 0, len);
                        bytesSent += len;

                        if(cancelled) return;
                        notifyProgress(bytesSent, bytesToSend);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Rethrown so that execute fails and upload reports the failure.
                    throw ex;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        };
        return entity;
    }

    private UriFilePart createFilePart(final TransferInfo task) throws FileNotFoundException {
        // The document's name is used as both the part name and the file name.
        String fileName = task.targetFile.getName();

        UriFilePart filePart = new UriFilePart(this.context, fileName, fileName, task.targetFile) {
            protected void sendData(OutputStream out) throws IOException {
                int chunkSize = 4096;
                byte[] buffer = new byte[chunkSize];
                int len;
                // The total is the length the part's source gives, read before its stream is
                // opened.
                long bytesToSend = getSource().getLength();

                InputStream is = null;
                try {
                    is = getSource().createInputStream();
                    while ((len = is.read(buffer)) >= 0) {
                        out.write(buffer, 0, len);
                        bytesSent += len;

                        if(cancelled) return;
                        notifyProgress(bytesSent, bytesToSend);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw ex;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        };
        return filePart;
    }

    /**
     * super.cancel sets the flag and reports the stop status, or returns null if the task is
     * already cancelled. The shutdown still runs either way and aborts a blocked execute.
     */
    @Override
    public TransferTask cancel(){
        TransferTask task = super.cancel();
        if(this.httpClient != null){
            this.httpClient.getConnectionManager().shutdown();
        }
        return task;
    }

}
