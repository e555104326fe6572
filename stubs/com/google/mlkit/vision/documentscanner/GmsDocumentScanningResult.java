package com.google.mlkit.vision.documentscanner;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ML Kit's scan result: the page images come back as the result intent's ClipData. */
public final class GmsDocumentScanningResult {
    private final List<Page> pages;

    private GmsDocumentScanningResult(List<Page> pages) {
        this.pages = pages;
    }

    public static GmsDocumentScanningResult fromActivityResultIntent(Intent data) {
        ClipData clip = data == null ? null : data.getClipData();
        if (clip == null) {
            return null;
        }
        List<Page> pages = new ArrayList<>();
        for (int i = 0; i < clip.getItemCount(); i++) {
            pages.add(new Page(clip.getItemAt(i).getUri()));
        }
        return new GmsDocumentScanningResult(pages);
    }

    public List<Page> getPages() {
        return pages;
    }

    public static final class Page {
        private final Uri imageUri;

        Page(Uri imageUri) {
            this.imageUri = imageUri;
        }

        public Uri getImageUri() {
            return imageUri;
        }
    }
}
