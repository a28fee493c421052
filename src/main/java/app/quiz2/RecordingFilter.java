/*
 * Accepts file names shaped like SimpleRecorder's recordings, with the prefix "rec_" and the
 * suffix ".m4a", for example "rec_s12.m4a"; every mode value applies this same test.
 */
package app.quiz2;

import java.io.File;
import java.io.FilenameFilter;

public final class RecordingFilter implements FilenameFilter {
    public final int mode;
    
    public RecordingFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File dir, String name) {
        switch (mode) {
            case 0: return name.startsWith("rec_") && name.endsWith(".m4a");
            case 1: return name.startsWith("rec_") && name.endsWith(".m4a");
            default: return name.startsWith("rec_") && name.endsWith(".m4a");
        }
    }
}
