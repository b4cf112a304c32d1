/*
 * Keeps a static list of images tagged with integer ids, which getImage and hasImage search
 * linearly. register appends without checking for an existing id, so for duplicate ids the
 * earliest entry wins. clear empties the list for every caller.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageRegistry {
    private static Vector images = new Vector();
    private Image image;
    private int imageId;

    public ImageRegistry(Image image, int imageId) {
        this.image = image;
        this.imageId = imageId;
    }

    /**
     * Returns null when no entry has the id, and also when the matching entry holds a null image.
     */
    public static Image getImage(int imageId) {
        Image img = null;
        for (int i = 0; i < images.size(); i++) {
            ImageRegistry reg = (ImageRegistry) images.elementAt(i);
            if (reg.imageId == imageId) {
                img = reg.image;
                break;
            }
        }
        return img;
    }

    public static void clear() {
        images.removeAllElements();
    }

    public static void register(ImageRegistry registry) {
        images.addElement(registry);
    }

    public static boolean hasImage(int imageId) {
        boolean found = false;
        for (int i = 0; i < images.size(); i++) {
            if (((ImageRegistry) images.elementAt(i)).imageId == imageId) {
                found = true;
                break;
            }
        }
        return found;
    }
}
