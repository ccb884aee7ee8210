/*
 * Shows a picture from a url in an ImageView. DisplayImage answers from the in-memory map at once;
 * otherwise it blanks the view and hands the url to a pool of three threads, where getBitmap reads
 * the file named after the url or first downloads it there. The decoded bitmap is stored in the
 * memory map and posted to the main thread. There it is set only if the view still waits for that
 * url. Pool threads and the main thread both touch the two maps, which is why they are
 * synchronized.
 */
package dorleren.offer.fgmoffers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the main thread and keeps them in a memory cache and a file cache in the
 * app's cache dir. clearCache empties both, so the next DisplayImage fetches the url again.
 */
public class ImageLoader {

    /**
     * Keyed by url and emptied only by clearCache, so every decoded picture stays in memory for
     * the life of the loader.
     */
    private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /** The url each ImageView waits for; a recycled row must not get the picture of its old url. */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /** Shared by every loader, as each query builds a new adapter and with it a new loader. */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // Recorded before the cache check, so a pending load for an older url finds that this view
        // has moved on and leaves it alone.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Cleared so a reused row does not show its previous picture while the new one loads; if
        // the load fails, the view stays empty.
        imageView.setImageDrawable(null);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = getBitmap(url);
                if (loaded == null) {
                    return;
                }
                memoryCache.put(url, loaded);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread at delivery time: if the view was bound to
                        // another url meanwhile, the bitmap is cached but not shown.
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        // The file is named by the url's hash code; for example, a url whose hashCode is 97 is
        // stored as images/97.
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        if (!file.exists()) {
            // Written under a temporary name, so a row loading the same url never reads half a file.
            File part = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId());
            // The part name carries the pool thread's id, so two threads fetching the same url at
            // once write separate part files; on any failure the part is deleted and null is
            // returned.
            try {
                InputStream in = new URL(url).openStream();
                OutputStream out = new FileOutputStream(part);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                part.renameTo(file);
            } catch (Exception e) {
                part.delete();
                Log.e("error", "image " + url + ": " + e);
                return null;
            }
        }
        // decodeFile gives null for a file it cannot decode, and DisplayImage then returns without
        // caching or showing anything.
        return BitmapFactory.decodeFile(file.getPath());
    }

    public void clearCache() {
        memoryCache.clear();
        // listFiles gives null when the directory is missing or cannot be read, so nothing is
        // deleted then.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
