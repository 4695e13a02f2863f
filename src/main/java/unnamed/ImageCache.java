/*
 * Caches decoded images in four Hashtables keyed by URL, one for each size in SIZES (50, 30, 25,
 * 20). getImage and loadImage look in the table for the requested width first, then in any table
 * for a larger size, scaling that hit down. Only when both miss do they fetch bytes through
 * apiClient, decode them, scale them and store the result. A table holding more than 60 entries is
 * emptied before the next insert, and evict removes one URL from one table.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache
{
    // Size tiers and their corresponding caches.
    public static final int[] SIZES;
    // Cached images keyed by URL, one cache per size tier.
    public static Hashtable[] caches;
    /**
     * Equals SIZES.length and bounds every tier loop.
     */
    public static int cacheCount;

    static
    {
        SIZES = new int[] {
            50, 30, 25, 20
        };
        cacheCount = SIZES.length;
        caches = new Hashtable[cacheCount];
        for (int tier = 0; tier < cacheCount; tier++)
        {
            caches[tier] = new Hashtable();
        }
    }

    /**
     * A size not found in SIZES matches no tier, so the image is silently not stored.
     */
    private static void put(String url, Image image, int size)
    {
        for (int tier = 0; tier < cacheCount; tier++)
        {
            if (size == SIZES[tier])
            {
                // Over 60 entries, the whole tier is cleared rather than one entry, and the GC is
                // hinted; the 62nd distinct put therefore starts from an empty table.
                if (caches[tier].size() > 60)
                {
                    caches[tier].clear();
                    System.gc();
                }
                caches[tier].put(url, image);
                return;
            }
        }
    }

    public static Image getImage(String url, int width, int height)
    {
        if (url != null && url.indexOf("http://") != -1)
        {
            int tier = 0;
            // A width not found in SIZES leaves tier at 0, the 50 tier.
            for (int k = 0; k < cacheCount; k++)
            {
                if (width == SIZES[k])
                {
                    tier = k;
                    break;
                }
            }
            if (caches[tier].size() > 0 && caches[tier].containsKey(url))
            {
                return (Image) caches[tier].get(url);
            }
            // Reuse an image cached at a larger size, scaled down.
            if (tier > 0)
            {
                // Earlier tiers hold larger sizes, so a hit there is only ever scaled down; such
                // scaled copies are returned without being stored.
                for (int k = 0; k < tier; k++)
                {
                    if (caches[k].size() > 0 && caches[k].containsKey(url))
                    {
                        Image cached = (Image) caches[k].get(url);
                        return MiscUtil.resizeImage(cached, width, height);
                    }
                }
            }
            Image image = null;
            try
            {
                byte[] bytes;
                if ((bytes = KxMIDlet.apiClient.fetchIcon(url)) != null)
                {
                    image = Image.createImage(bytes, 0, bytes.length);
                    // Scaling runs only when width is one of the tier sizes; an odd width keeps
                    // the decoded size, and put then finds no tier for it.
                    if (SIZES[tier] == width)
                    {
                        image = MiscUtil.resizeImage(image, width, height);
                    }
                }
                if (image != null)
                {
                    put(url, image, width);
                }
            }
            catch (Exception e) { }
            // A failed fetch or decode leaves image null, so null is returned, nothing is stored,
            // and the next call fetches again.
            return image;
        }
        return null;
    }

    /**
     * Same as getImage, but the fetched bytes, even null, are also stored in
     * MainCanvas.ownAvatarBytes. A cache hit leaves that field unchanged.
     */
    public static Image loadImage(String url, int width, int height)
    {
        if (url != null && url.indexOf("http://") != -1)
        {
            int tier = 0;
            for (int k = 0; k < cacheCount; k++)
            {
                if (width == SIZES[k])
                {
                    tier = k;
                    break;
                }
            }
            // Lookup order and tier choice are identical to getImage.
            if (caches[tier].size() > 0 && caches[tier].containsKey(url))
            {
                return (Image) caches[tier].get(url);
            }
            // Reuse an image cached at a larger size, scaled down.
            if (tier > 0)
            {
                for (int k = 0; k < tier; k++)
                {
                    if (caches[k].size() > 0 && caches[k].containsKey(url))
                    {
                        Image cached = (Image) caches[k].get(url);
                        return MiscUtil.resizeImage(cached, width, height);
                    }
                }
            }
            Image image = null;
            try
            {
                byte[] bytes;
                MainCanvas.ownAvatarBytes = bytes = KxMIDlet.apiClient.fetchIcon(url);
                if (bytes != null)
                {
                    image = Image.createImage(bytes, 0, bytes.length);
                    if (SIZES[tier] == width)
                    {
                        image = MiscUtil.resizeImage(image, width, height);
                    }
                }
                if (image != null)
                {
                    put(url, image, width);
                }
            }
            catch (Exception e) { }
            return image;
        }
        return null;
    }

    /**
     * A null URL is ignored, and an unknown size falls to tier 0 just as in the lookups.
     */
    public static void evict(String url, int size)
    {
        if (url == null)
        {
            return;
        }
        int tier = 0;
        for (int k = 0; k < cacheCount; k++)
        {
            if (size == SIZES[k])
            {
                tier = k;
                break;
            }
        }
        if (caches[tier] != null && caches[tier].size() > 0)
        {
            caches[tier].remove(url);
        }
    }
}
