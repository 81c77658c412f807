package com.dorbevia.mp4.video.downloader;

public final class BuildConfig {
}
