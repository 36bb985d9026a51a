/*
 * Streams one file as an upload body and reports percentage progress to a listener on the Android
 * main thread. writeTo copies the file into OkHttp's sink in chunks. For each chunk it posts a
 * ProgressUpdate that divides the bytes sent so far by the file length.
 */
package ir.lanveto.kowsarnet.service.retro;

import android.os.Handler;
import android.os.Looper;

import ir.lanveto.kowsarnet.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private File file;
    private ProgressListener listener;
    private String mimeType;

    public ProgressRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
        // The type is looked up once; contentType reduces it to a broad media type.
        this.mimeType = FileUtils.getMimeType(this.file);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        if (mimeType != null && !mimeType.equals("video/mp4"))
            return MediaType.parse("audio/*");
        else
            return MediaType.parse("video/*");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        byte[] buffer = new byte[2048];
        FileInputStream in = new FileInputStream(file);
        long uploaded = 0;
        try {
            int read;
            // Posting to the main looper lets the listener touch UI while the upload runs on
            // another thread.
            Handler handler = new Handler(Looper.getMainLooper());
            while ((read = in.read(buffer)) != -1) {
                // The count is taken before this chunk is added, so a 5000-byte file posts 0, 40
                // and 81. An empty file posts nothing, so the division by its zero length never
                // runs.
                handler.post(new ProgressUpdate(uploaded, fileLength));
                uploaded += read;
                sink.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    public interface ProgressListener {
        void onProgress(int percentage);
    }

    private class ProgressUpdate implements Runnable {
        private long total, written;

        public ProgressUpdate(long written, long total) {
            this.written = written;
            this.total = total;
        }

        @Override
        public void run() {
            listener.onProgress((int) ((100 * written) / total));
        }
    }
}
