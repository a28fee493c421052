/*
 * Acts on a rendered oral-sheet export held in buckets, using the action fixed at construction.
 * The two dialog actions pass the buckets on. Saving decodes each PNG and writes it through
 * BitmapSaver. Sharing turns each file into a FileProvider content URI and offers them through the
 * system chooser.
 */
package app.quiz;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.melvovex.studybox.activity.math.OralSheetActivity;

import app.quiz2.BitmapSaver;
import app.quiz2.WorksheetRenderer;

import java.io.File;
import java.util.ArrayList;

/**
 * Oral-sheet export results. 0 shows the graded-sheet dialog, 1 the problem-card dialog, 2 saves
 * every page to the gallery, and any other value shares the pages through the FileProvider.
 */
public final class ResultActionListener implements Runnable {

    public final OralSheetActivity activity;
    public final WorksheetRenderer.Buckets buckets;
    public final int action;

    public ResultActionListener(OralSheetActivity activity, WorksheetRenderer.Buckets buckets, int action) {
        this.activity = activity;
        this.buckets = buckets;
        this.action = action;
    }

    @Override
    public final void run() {
        // The list is built for every action: pages first, then answers, and saving and sharing
        // keep that order.
        ArrayList<File> files = new ArrayList<>(buckets.pages);
        files.addAll(buckets.answers);
        switch (action) {
            case 0:
                activity.showResultDialog(buckets, true);
                break;
            case 1:
                activity.showResultDialog(buckets, false);
                break;
            case 2: {
                // Below Android 10 the direct file write needs the storage permission;
                // onRequestPermissionsResult asks the user to tap again.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Returns without saving; the request code passed here is the one
                    // onRequestPermissionsResult receives.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5211);
                    return;
                }
                int saved = 0;
                for (File f : files) {
                    Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
                    // A file that cannot be decoded is skipped and is not counted.
                    if (bmp == null) continue;
                    // Only a trailing .png is removed from the name, so page_1.png is saved as
                    // page_1.
                    if (BitmapSaver.saveBitmapToGallery(activity, bmp, f.getName().replaceFirst("\\.png$", ""))) saved++;
                    // Recycling each bitmap right after its save keeps only one page's pixels in
                    // memory at a time.
                    bmp.recycle();
                }
                // Any success shows the count; only zero saves show the failure text.
                Toast.makeText(activity, saved > 0 ? "已保存 " + saved + " 张到相册（Pictures/StudyBox）" : "保存失败",
                        Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                ArrayList<Uri> uris = new ArrayList<>();
                // This authority must match the provider declared in the manifest, and each file
                // must lie under its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                String authority = activity.getPackageName() + ".fileprovider";
                for (File f : files) {
                    uris.add(FileProvider.getUriForFile(activity, authority, f));
                }
                if (uris.isEmpty()) return;
                Intent share;
                // A single file goes as ACTION_SEND with one stream extra; several files need
                // ACTION_SEND_MULTIPLE with an ArrayList extra.
                if (uris.size() == 1) {
                    share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                } else {
                    share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                share.setType("image/png");
                // Without this flag the receiving app could not open the content URIs.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(share, "分享口算练习"));
                break;
            }
        }
    }
}
