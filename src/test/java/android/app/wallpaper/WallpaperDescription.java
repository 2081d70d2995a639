package android.app.wallpaper;

/**
 * An Android 16 class that Robolectric 4.18.1's WallpaperManager shadow names in its methods;
 * android-all 15 lacks it, and without it WallpaperManager fails to load under SDK 35.
 */
public final class WallpaperDescription {
}
