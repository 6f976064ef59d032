/*
 * Works around a host defect: Robolectric 4.18.1's WallpaperManager shadow names this class,
 * which Android SDK 35 lacks, so WallpaperManager fails to load (NoClassDefFoundError) without it.
 * An empty class of the name is enough for the wallpaper jobs to run.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
