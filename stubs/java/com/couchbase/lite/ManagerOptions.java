// Stand-in for Couchbase Lite 1.x's ManagerOptions: only the type of Manager.DEFAULT_OPTIONS; it holds no settings (stubs/, see README).
package com.couchbase.lite;

public class ManagerOptions {
}
