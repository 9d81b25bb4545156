/*
 * Abstract ContentProvider base class that keeps a private per-thread Boolean flag.
 */
package com.free.woodworking.plans2;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {

  private final ThreadLocal<Boolean> threadFlag = new ThreadLocal<Boolean>();
}
