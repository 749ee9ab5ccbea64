/*
 * Stand-in for the Baidu Frontia SDK's application class (Baidu push). It is a plain
 * android.app.Application and does no pushing.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
