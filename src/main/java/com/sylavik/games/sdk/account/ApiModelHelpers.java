/*
 * Static one-line helpers that wrap platform and JDK constructors or fields. They write a
 * display-mode id onto window layout params, build a comparator-ordered PriorityQueue, create two
 * file-system exception types from a message, and create a class loader that searches its own
 * class path before its parent.
 */
package com.sylavik.games.sdk.account;

import android.view.WindowManager;

import dalvik.system.DelegateLastClassLoader;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.util.Comparator;
import java.util.PriorityQueue;

public final class ApiModelHelpers {

    public static void touch() {
    }

    public static void touch1() {
    }

    public static void touch2() {
    }

    public static void touch3() {
    }

    /**
     * The preferredDisplayModeId field exists on LayoutParams only from API level 23.
     */
    public static void setPreferredDisplayModeId(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.preferredDisplayModeId = i;
    }

    public static PriorityQueue createPriorityQueue(Comparator comparator) {
        return new PriorityQueue(comparator);
    }

    public static FileSystemLoopException createFileSystemLoopException(String str) {
        return new FileSystemLoopException(str);
    }

    public static FileSystemException createFileSystemException(String str) {
        return new FileSystemException(str);
    }

    /**
     * DelegateLastClassLoader looks up classes in classpath first and falls back to parent only
     * after that.
     */
    public static DelegateLastClassLoader createClassLoader(String classpath, ClassLoader parent) {
        return new DelegateLastClassLoader(classpath, parent);
    }
}
