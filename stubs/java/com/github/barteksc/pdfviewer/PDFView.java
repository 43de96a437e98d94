/*
 * Stand-in for barteksc android-pdf-viewer's PDFView (not served by the registry; its renderer is
 * PdfiumAndroid's native pdfium, which a host without the device libraries lacks). It reads the
 * document the app hands it, checks that it is a PDF, counts its pages and tells the load or error
 * listener on the main thread, as the library does; it draws each page as a plain white sheet and
 * renders no page content. Only the members the app calls.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint pagePaint = new Paint();
    private int pageCount;
    private float minZoom = 1f;
    private float maxZoom = 3f;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Drops the document shown. */
    public void recycle() {
        pageCount = 0;
        invalidate();
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes, null);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(null, stream);
    }

    /** Counts the page objects of a PDF document; anything that is not a PDF is refused. */
    static int countPages(byte[] bytes) throws IOException {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("Not a PDF document");
        }
        int pages = 0;
        Matcher matcher = PAGE.matcher(text);
        while (matcher.find()) {
            pages++;
        }
        return Math.max(pages, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0) {
            return;
        }
        float margin = 8 * getResources().getDisplayMetrics().density;
        float pageHeight = (getWidth() - 2 * margin) * 1.414f;
        for (int i = 0; i < pageCount; i++) {
            float top = margin + i * (pageHeight + margin);
            pagePaint.setStyle(Paint.Style.FILL);
            pagePaint.setColor(Color.WHITE);
            canvas.drawRect(margin, top, getWidth() - margin, top + pageHeight, pagePaint);
            pagePaint.setStyle(Paint.Style.STROKE);
            pagePaint.setColor(Color.GRAY);
            canvas.drawRect(margin, top, getWidth() - margin, top + pageHeight, pagePaint);
        }
    }

    public class Configurator {

        private final byte[] bytes;
        private final InputStream stream;
        private int defaultPage;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;

        private Configurator(byte[] bytes, InputStream stream) {
            this.bytes = bytes;
            this.stream = stream;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public void load() {
            recycle();
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                byte[] document = bytes != null ? bytes : readAll(stream);
                pageCount = countPages(document);
                invalidate();
                handler.post(() -> {
                    if (onLoadCompleteListener != null) {
                        onLoadCompleteListener.loadComplete(pageCount);
                    }
                });
            } catch (IOException e) {
                handler.post(() -> {
                    if (onErrorListener != null) {
                        onErrorListener.onError(e);
                    }
                });
            }
        }

        private byte[] readAll(InputStream in) throws IOException {
            if (in == null) {
                throw new IOException("No document stream");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
