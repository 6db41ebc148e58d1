/*
 * An empty Application subclass that adds no behavior of its own.
 */
package com.weltefen;

import android.app.Application;

public class DataApplication extends Application {
}
