/*
 * Writes ByteBuffers at chosen offsets into a content Uri opened in "rw" mode through a
 * ParcelFileDescriptor. The class keeps its own position: seek only records an offset, and each
 * write moves the channel there first and then stores where the channel ended. close releases both
 * the stream and the descriptor.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class UriFileWriter {
    private ParcelFileDescriptor descriptor;
    private FileOutputStream output;
    private long position;

    public UriFileWriter(Context context, Uri uri) throws FileNotFoundException {
        descriptor = context.getContentResolver().openFileDescriptor(uri, "rw");
        output = new FileOutputStream(descriptor.getFileDescriptor());
    }

    public int write(ByteBuffer buf) {
        try {
            FileChannel channel = output.getChannel();
            // Setting the position on every write is what makes a prior seek take effect.
            channel.position(position);
            int res = channel.write(buf);
            // After writing 4096 bytes from position 1000, the stored position becomes 5096.
            position = channel.position();
            return res;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On IOException this returns -1 and leaves the stored position unchanged, so a retry
        // writes at the same offset.
        return -1;
    }

    public UriFileWriter seek(long position) throws IOException {
        // Nothing touches the file here, so an offset past the end only takes effect at the next
        // write.
        this.position = position;
        return this;
    }

    public void close() throws IOException {
        if (output != null) {
            output.getChannel().close();
            output.close();
        }
        if (descriptor != null) descriptor.close();
    }
}
