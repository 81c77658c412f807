package com.dorbevia.mp4.video.downloader.extras;

public final class BuildConfig {
}
