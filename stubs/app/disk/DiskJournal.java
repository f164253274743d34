// Stand-in for an image library's disk LRU cache (not the real library): one file per key under a
// directory; an edit writes a temporary file that a successful completeEdit renames into place.
package app.disk;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class DiskJournal {
    public final File directory;
    public final long maxSize;
    private final Set<String> editing = new HashSet<>();

    private DiskJournal(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static DiskJournal open(File directory, long maxSize) throws IOException {
        // In this stub maxSize is only checked here. The library's disk LRU cache also logs edits
        // in a journal file and evicts the least recently used entries once the total size passes
        // maxSize; this stub keeps no journal and never evicts.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new DiskJournal(directory, maxSize);
    }

    public synchronized Snapshot get(String key) throws IOException {
        File file = new File(directory, key + ".0");
        return file.isFile() ? new Snapshot(new File[]{file}) : null;
    }

    /** Null while another edit of the same key is open. */
    public synchronized Editor edit(String key) throws IOException {
        if (!editing.add(key)) {
            return null;
        }
        return new Editor(this, key);
    }

    public static void completeEdit(DiskJournal journal, Editor editor, boolean success) throws IOException {
        synchronized (journal) {
            journal.editing.remove(editor.key);
            File temp = editor.file();
            if (success && temp.isFile()) {
                File target = new File(journal.directory, editor.key + ".0");
                if (target.exists() && !target.delete()) {
                    throw new IOException("cannot replace " + target);
                }
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot commit " + target);
                }
            } else {
                temp.delete();
            }
        }
    }

    public static final class Snapshot {
        public final File[] values;

        public Snapshot(File[] values) {
            this.values = values;
        }
    }

    public static final class Editor {
        public final Object owner;
        public final String key;
        public boolean committed;

        public Editor(DiskJournal owner, String key) {
            this.owner = owner;
            this.key = key;
        }

        public File file() {
            return new File(((DiskJournal) owner).directory, key + ".0.tmp");
        }

        public void abort() throws IOException {
            completeEdit((DiskJournal) owner, this, false);
        }
    }
}
