/*
 * Builds paths for audio files in a recorder/audio folder on external storage and creates the
 * folder when it is missing.
 */
package app.recorder.media;

import android.os.Environment;

import java.io.File;

/**
 * Where the recorder keeps its audio files.
 */
public class AudioFileUtil {

    /** The path of the audio file name (with extension, which may be empty) in the recorder's folder. */
    public static String getFilePath(String name, String extension) {
        File folder = new File(Environment.getExternalStorageDirectory(), "recorder/audio");
        // Called every time; a folder that already exists is left as it is.
        folder.mkdirs();
        // Name and extension are joined as given; for example, "a" and ".amr" give
        // ".../recorder/audio/a.amr".
        return new File(folder, name + extension).getAbsolutePath();
    }
}
