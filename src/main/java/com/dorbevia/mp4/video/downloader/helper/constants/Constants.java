package com.dorbevia.mp4.video.downloader.helper.constants;

public class Constants {

    /**
     * Search URL prefixes, in the order of SearchEngineListener's switch (engine 1 is index 0).
     * The encoded words are appended to the prefix.
     */
    public static final String[] SEARCH_ENGINES = new String[]{
            "https://www.google.com/search?q=",
            "https://www.bing.com/search?q=",
            "https://search.yahoo.com/search?p=",
            "https://www.dailymotion.com/search/",
            "https://vimeo.com/search?q=",
            "https://www.sogou.com/web?query=",
            "https://www.baidu.com/s?wd=",
            "http://www.metacafe.com/videos_about/",
            "https://www.pandora.com/search/",
            "https://video.fc2.com/en/search/video/?keyword=",
            "https://soundcloud.com/search?q=",
            "https://www.nicovideo.jp/search/",
            "https://yandex.com/search/?text="
    };
}
