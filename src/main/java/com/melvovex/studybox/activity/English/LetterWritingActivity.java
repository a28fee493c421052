/*
 * Displays one handwriting image loaded from the app's assets in an ImageView driven by a shared
 * Matrix. Scale and gesture detectors, a touch listener, a reset button and a runnable posted
 * after layout all receive this activity and work through its public fields. fitToView scales the
 * whole image into the view and centres it. clampToBounds adjusts the current matrix so a zoomed
 * or panned image stays centred or edge-aligned. The activity finishes immediately if the image
 * cannot be decoded, and it recycles the bitmap on destroy.
 */
package com.melvovex.studybox.activity.English;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.click.ActivityTouchListener;
import app.click.LetterWritingGestureListener;
import app.click.LetterWritingScaleListener;
import app.click.MultiActionRunnable;

import app.listeners.ActionClickListener;

import java.io.IOException;
import java.io.InputStream;

import app.util.ActivityUiHelper;

public class LetterWritingActivity extends AppCompatActivity {
    public static final int DEFAULT_STATE = 0;

    // Centres the image on an axis where it is smaller than the view, otherwise keeps its edges from leaving the view
    public static void clampToBounds(LetterWritingActivity letterWritingActivity) {
        if (letterWritingActivity.bitmap != null) {
            float dx;
            float dy;
            // The bitmap's own bounds are mapped through the current matrix to get where the image
            // sits on screen now.
            RectF rect = new RectF(0.0f, 0.0f, (float) letterWritingActivity.bitmap.getWidth(), (float) letterWritingActivity.bitmap.getHeight());
            letterWritingActivity.imageMatrix.mapRect(rect);
            float viewWidth = (float) letterWritingActivity.imageView.getWidth();
            float viewHeight = (float) letterWritingActivity.imageView.getHeight();
            if (rect.width() <= viewWidth) {
                // For example, with a 1000 px wide view and a 600 px image at left 100, dx = 400 /
                // 2 − 100 = 100, which moves the image to span 200–800.
                dx = ((viewWidth - rect.width()) / 2.0f) - rect.left;
            } else if (rect.left > 0.0f) {
                // When the image is wider than the view and starts right of its left edge, it is
                // pulled back to 0. For example, left 50 gives dx = −50.
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            } else {
                dx = 0.0f;
            }
            if (rect.height() <= viewHeight) {
                dy = ((viewHeight - rect.height()) / 2.0f) - rect.top;
            } else if (rect.top > 0.0f) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            } else {
                dy = 0.0f;
            }
            // Only the matrix is translated here. Pushing it to the ImageView is left to whoever
            // calls this.
            if (dx != 0.0f || dy != 0.0f) {
                letterWritingActivity.imageMatrix.postTranslate(dx, dy);
            }
        }
    }

    // Scales the whole image to fit the view and centres it
    public final void fitToView() {
        if (this.bitmap != null) {
            float viewWidth = (float) this.imageView.getWidth();
            float viewHeight = (float) this.imageView.getHeight();
            // An unlaid-out view reports zero size, which would give a zero scale, so the fit is
            // skipped until the view has real dimensions.
            if (!(viewWidth <= 0.0f || viewHeight <= 0.0f)) {
                float bitmapWidth = (float) this.bitmap.getWidth();
                float bitmapHeight = (float) this.bitmap.getHeight();
                // For example, a 1080×1500 view and a 2000×1000 bitmap give min(0.54, 1.5) = 0.54.
                // The image becomes 1080×540 and is then offset by (0, 480) to centre it.
                this.fitScale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
                // The zoom factor returns to 1 together with the freshly reset matrix.
                this.zoomFactor = 1.0f;
                this.imageMatrix.reset();
                this.imageMatrix.postScale(this.fitScale, this.fitScale);
                this.imageMatrix.postTranslate((viewWidth - (bitmapWidth * this.fitScale)) / 2.0f, (viewHeight - (bitmapHeight * this.fitScale)) / 2.0f);
                this.imageView.setImageMatrix(this.imageMatrix);
            }
        }
    }

    public ImageView imageView;
    public final Matrix imageMatrix = new Matrix();
    public Bitmap bitmap;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    /**
     * The zoom factor is reset to 1 by fitToView and is shared with the gesture listeners through
     * this public field.
     */
    public float zoomFactor = 1.0f;
    /**
     * Scale that fits the whole bitmap in the view, recomputed by each fitToView call.
     */
    public float fitScale = 1.0f;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_writing);
        ActivityUiHelper.setTitleBar(this, "字母书写示范");
        this.imageView = findViewById(R.id.iv_writing);
        View btnReset = findViewById(R.id.btn_reset);

        Bitmap loaded;
        // try-with-resources closes the asset stream on both paths. An IOException leaves the
        // bitmap null, the same result as a failed decode.
        try (InputStream inputStream = getAssets().open("english/alphabet_handwriting.png")) {
            loaded = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            loaded = null;
        }
        this.bitmap = loaded;
        // Finishing and returning here means no detectors or listeners are ever attached without
        // an image.
        if (this.bitmap == null) {
            Toast.makeText(this, "字母书写图没有加载成功", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        this.imageView.setImageBitmap(this.bitmap);
        this.scaleDetector = new ScaleGestureDetector(this, new LetterWritingScaleListener(this));
        this.gestureDetector = new GestureDetector(this, new LetterWritingGestureListener(this));
        this.imageView.setOnTouchListener(new ActivityTouchListener(this, 1));
        if (btnReset != null) {
            btnReset.setOnClickListener(new ActionClickListener(this, 8));
        }
        // Posting to the view's queue defers this work until after the view has gone through
        // layout and has a size.
        this.imageView.post(new MultiActionRunnable(this, 4));
    }

    @Override
    public final void onDestroy() {
        // The guard avoids recycling twice. Nulling the field afterwards stops the recycled pixels
        // from being used.
        if (!(this.bitmap == null || this.bitmap.isRecycled())) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        super.onDestroy();
    }
}
