/*
 * In non-release builds, reads the whole framebuffer into a Pixmap and flips its rows. The host
 * then writes it to a fixed external PNG file, and the file's absolute path is returned. Release
 * builds and any exception give null.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.ScreenUtils;

import ads.AdManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class ScreenshotUtil {

    private static Pixmap captureFrame(int x, int y, int w, int h, boolean writePixels) {
        Pixmap sc = ScreenUtils.getFrameBufferPixmap(x, y, w, h);
        if (writePixels) {
            ByteBuffer pixelsBuffer = sc.getPixels();
            // Four bytes per pixel; for example w=2 and h=3 give a 24-byte copy with 8 bytes per
            // line.
            byte[] lines = new byte[w * h * 4];
            int numBytesPerLine = w * 4;
            // Row i of the copy is taken from source row h-i-1, so with h=3 copy row 0 gets row 2;
            // this reverses the bottom-up row order of a GL framebuffer read.
            for(int i = 0;  i < h;  i++) {
                ((Buffer) pixelsBuffer).position((h - i - 1) * numBytesPerLine);
                pixelsBuffer.get(lines, i * numBytesPerLine, numBytesPerLine);
            }
            ((Buffer) pixelsBuffer).clear();
            // The clear call just before this sets the position back to 0, so the flipped rows
            // overwrite the buffer from the start.
            pixelsBuffer.put(lines);
        }
        return sc;
    }

    public static String saveScreenshot(GameHost host) {
        if (AdManager.isRelease()) {
            return null;
        }
        try {
            FileHandle fh = Gdx.files.external("t4agscreenshot.png");
            Pixmap pm = captureFrame(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
            try {
                host.saveImage(fh, pm);
            } finally {
                pm.dispose();
            }
            return fh.file().getAbsolutePath();
        } catch (Exception e) {
            SaveUtils.log("saveScreenshot error=" + e.getMessage());
            return null;
        }
    }
}
