// Stand-in for the matsuhiro Android download library (not served by any registry): the shared map
// of running download tasks, keyed by task id.
package com.matsuhiro.android.download;

import java.util.HashMap;

public class Maps {

    public static HashMap<Long, DownloadTask> tasks = new HashMap<>();
}
