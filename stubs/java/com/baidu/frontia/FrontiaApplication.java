// Stand-in for Baidu Frontia's FrontiaApplication: the app's Application base class, nothing more (stubs/, see README).
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
