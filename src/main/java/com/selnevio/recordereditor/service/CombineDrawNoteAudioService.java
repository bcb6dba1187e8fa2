/*
 * Combines a note's audio files on IntentService's worker thread, one request at a time. start
 * packs the segment list, the earlier combined file, the target path, the note id and the finished
 * flag into an intent. onHandleIntent writes the parts byte for byte into the target and starts
 * UploadService for the note only when finished is set.
 */
package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins the audio segments of a note (AAC frames, which follow one another) behind the earlier
 * combined audio into one file; when the recording is finished it starts the note's upload.
 */
public class CombineDrawNoteAudioService extends IntentService {

    public CombineDrawNoteAudioService() {
        super("CombineDrawNoteAudioService");
    }

    /**
     * Joins source (the earlier combined file, left out when it is no file) and the segments into
     * fullPath; title names the note's audio and taskTitle this combining.
     */
    public static void start(Context context, ArrayList<String> segments, String title, String source, String fullPath,
                             String noteId, String taskTitle, boolean finished) {
        Intent intent = new Intent(context, CombineDrawNoteAudioService.class);
        intent.putStringArrayListExtra("segments", segments);
        intent.putExtra("source", source);
        intent.putExtra("fullPath", fullPath);
        intent.putExtra("noteId", noteId);
        intent.putExtra("finished", finished);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<String> parts = new ArrayList<>();
        String source = intent.getStringExtra("source");
        // The earlier combined file goes first, so new segments land after it; for example, source
        // a plus segments s1 and s2 gives a, s1, s2 in that order.
        if (source != null && new File(source).isFile()) {
            parts.add(source);
        }
        parts.addAll(intent.getStringArrayListExtra("segments"));
        File target = new File(intent.getStringExtra("fullPath"));
        // The target is overwritten from the start, and each part is read whole into memory before
        // it is written.
        try (OutputStream out = new FileOutputStream(target)) {
            for (String part : parts) {
                out.write(FileUtils.readFileToByteArray(new File(part)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (intent.getBooleanExtra("finished", false)) {
            UploadService.start(this, intent.getStringExtra("noteId"));
        }
    }
}
