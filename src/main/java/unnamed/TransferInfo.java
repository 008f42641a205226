/*
 * Holds the identity, destination and state of one transfer. One constructor sets only the id and
 * file name. Another adds a folder plus path, and the third a target file plus a resumable flag.
 * Each constructor starts with an empty extras map.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import java.util.HashMap;
import java.util.Objects;

public class TransferInfo {

    public int id;
    public Object owner;
    public DocumentFile targetFile;
    public DocumentFile folder;
    public String path;
    public String fileName;
    public HashMap<String, String> extras;
    /**
     * This defaults to true, and only the target-file constructor sets it from its argument.
     */
    public boolean resumable = true;
    public boolean finished;

    public TransferInfo(int id, String fileName) {
        this.id = id;
        this.fileName = fileName;
        this.extras = new HashMap<>();
    }

    public TransferInfo(int id, Object owner, DocumentFile folder, String path, String fileName) {
        this.id = id;
        this.owner = owner;
        this.folder = folder;
        this.path = path;
        this.fileName = fileName;
        this.extras = new HashMap<>();
    }

    public TransferInfo(int id, Object owner, DocumentFile targetFile, String fileName, boolean resume) {
        this.id = id;
        this.owner = owner;
        this.targetFile = targetFile;
        this.fileName = fileName;
        this.extras = new HashMap<>();
        this.resumable = resume;
    }

    public boolean deleteFile() {
        // Returns false without deleting when there is no target file or it does not exist;
        // otherwise it returns the result of the delete.
        return targetFile != null && targetFile.exists() && targetFile.delete();
    }

    /**
     * Equality and hashCode use only id and fileName; owner, folder, path and extras are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof TransferInfo) {
            TransferInfo task = (TransferInfo) o;
            return task.id == this.id && task.fileName.equals(this.fileName);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // This hashes the same two fields that equals compares, so equal infos land in the same
        // hash bucket.
        return Objects.hash(id, fileName);
    }

    @Override
    public String toString() {
        // Owner and extras print through their own toString, followed by the finished flag.
        return id + ", " +
                owner + ", " +
                fileName + ", " +
                extras + ", " + finished;
    }
}
