package com.elvivik.visioboxplayer.components.log;

import static android.util.Log.VERBOSE;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide logger: formats a line once and hands it to every registered provider.
 */
public final class Log {
    /**
     * Labels indexed by the android.util.Log priority (2..7), as written into the log files.
     */
    public static final String[] LEVELS = {"", "", "VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT"};

    /**
     * Copy-on-write, so a provider can be added while another thread loops over the list in
     * println.
     */
    private static final List<LogProvider> sProviders = new CopyOnWriteArrayList<>();
    /**
     * Starts at VERBOSE, so every line passes until setLevel raises it.
     */
    private static int sLevel = VERBOSE;

    private Log() {
    }

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void addProvider(LogProvider provider) {
        sProviders.add(provider);
    }

    /**
     * The format is applied only when args are given, so a message holding a bare '%' is kept as
     * is. A Throwable as the last argument is also passed to the providers' printException.
     */
    public static void println(int priority, Class<?> source, String format, Object... args) {
        // Below the level nothing is formatted; with level INFO (4), a DEBUG (3) line returns
        // here.
        if (priority < sLevel) {
            return;
        }
        String message = args == null || args.length == 0 ? format : String.format(format, args);
        String tag = source.getSimpleName();
        // The Throwable still fills its own placeholder in the message, as in the screenshot
        // failure line.
        Throwable throwable = args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        for (LogProvider provider : sProviders) {
            // String.valueOf turns a null format given without args into the text "null".
            provider.println(priority, tag, String.valueOf(message));
            if (throwable != null) {
                provider.printException(throwable);
            }
        }
    }
}
