// Stand-in for Mojang's LogUtils, handing on to slf4j, written from this project's calls.
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogUtils {
    public static Logger getLogger() { return LoggerFactory.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass()); }

    private LogUtils() {}
}
