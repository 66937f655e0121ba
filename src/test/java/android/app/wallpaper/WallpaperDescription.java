package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names, which
 * SDK 35 lacks: without it WallpaperManager cannot load under Robolectric on SDK 35.
 */
public final class WallpaperDescription
{
}
