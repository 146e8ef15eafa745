/*
 * Ignores length and reads the descriptor to its end, whereas Android's own decoder stops after
 * length bytes.
 */
package stubs;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The host's part, not the app's: Robolectric's legacy image decoder has no ImageDecoder.nCreate
 * for a file descriptor with a length (Android 12 on), which ContentResolver.loadThumbnail uses for
 * the file a content provider opens, so it decoded nothing. This reads the file's bytes, which the
 * legacy decoder decodes. Set for every test in robolectric.properties.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowImageDecoderFd extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source source) throws IOException {
        byte[] data = new FileInputStream(fd).readAllBytes();
        return nCreate(data, 0, data.length, preferAnimation, source);
    }
}
