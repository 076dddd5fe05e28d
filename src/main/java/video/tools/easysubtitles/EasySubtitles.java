/*
 * Application class that installs MultiDex as soon as the base context is attached.
 */
package video.tools.easysubtitles;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class EasySubtitles extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
