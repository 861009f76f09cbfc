/*
 * Part of the device stand-in: the phone's microphone. A recording made through MediaRecorder
 * ends, on stop(), as the placeholder recording stubs/device/recording.amr at the output path
 * that the app chose. Registered in robolectric.properties.
 */
package oadevice;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@Implements(MediaRecorder.class)
public class RealMediaRecorder {
    static final File RECORDING = new File("stubs/device/recording.amr");

    private String path;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void setAudioSource(int source) {
    }

    @Implementation
    protected void setOutputFormat(int format) {
    }

    @Implementation
    protected void setAudioEncoder(int encoder) {
    }

    @Implementation
    protected void setOutputFile(String path) {
        this.path = path;
    }

    @Implementation
    protected void prepare() {
    }

    @Implementation
    protected void start() {
    }

    @Implementation
    protected void stop() throws IOException {
        Files.copy(RECORDING.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Implementation
    protected void release() {
    }
}
