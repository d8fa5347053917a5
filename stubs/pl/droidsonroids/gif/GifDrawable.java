// Stand-in for android-gif-drawable (pl.droidsonroids.gif): plays a GIF file with
// android.graphics.Movie instead of the library's native decoder.
package pl.droidsonroids.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends Drawable implements Animatable {

    private final Movie movie;
    private boolean running;
    private long startTime;

    /**
     * Nothing plays until start() is called, unlike the library's GifDrawable, which starts
     * animating as soon as it is created.
     */
    public GifDrawable(File file) throws IOException {
        movie = Movie.decodeFile(file.getAbsolutePath());
        if (movie == null) {
            throw new IOException("not a decodable GIF: " + file);
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void draw(Canvas canvas) {
        int duration = movie.duration();
        int t = duration > 0 && running ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0;
        movie.setTime(t);
        Rect b = getBounds();
        canvas.save();
        canvas.translate(b.left, b.top);
        if (movie.width() > 0 && movie.height() > 0) {
            canvas.scale(b.width() / (float) movie.width(), b.height() / (float) movie.height());
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (running && duration > 0) {
            invalidateSelf();
        }
    }

    /**
     * setAlpha and setColorFilter do nothing in this stub; the library applies both to the frames
     * it draws.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
