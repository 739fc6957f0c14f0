/*
 * Appends log lines to one file per date, named date plus .log, in the logs folder of internal
 * storage. Each println queues its work on a single-thread executor, so lines keep their order and
 * only that thread uses mStream and mDay there. When the day of year differs from mDay, it prunes
 * old files and opens the file for today before writing; this also happens on the first message,
 * because mDay starts at -1.
 */
package com.elvivik.visioboxplayer.components.log.providers

import com.elvivik.visioboxplayer.CorrectTime
import com.elvivik.visioboxplayer.MainApplication
import com.elvivik.visioboxplayer.components.log.Log
import com.elvivik.visioboxplayer.components.log.LogProvider
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class FileLogProvider : LogProvider {
    /**
     * Шаблон даты в логе
     */
    private val dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS")

    /**
     * Шаблон даты в названии файла
     */
    private var dateFormatName = DateTimeFormat.forPattern("yyyy-MM-dd")

    /**
     * Поток записи логов в файл
     */
    private var mStream: PrintStream? = null

    /**
     * Потоки для логирования
     */
    private val mExecutor: ExecutorService = Executors.newFixedThreadPool(1)

    /**
     * Приложение
     */
    private val mApp: MainApplication = MainApplication.getInstance()

    /**
     * Текущий день года записи логов
     */
    private var mDay = -1

    /**
     * Путь размещения логов
     */
    private val mPath: String = "${mApp.getInternalStorage()}/logs/"

    /**
     * Папка логов
     */
    private val mDir = File(mPath)
    /**
     * Deletes files whose names parse as yyyy-MM-dd and lie more than six whole days before
     * mApp.getLastUnix(); files with other names are skipped through the continue.
     */
    private fun clear() {
        for (file in mDir.listFiles()) {
            if (file.exists()) {
                var diff: Long = mApp.getLastUnix() - try {
                    val date = dateFormatName.parseDateTime(file.nameWithoutExtension)
                    date.millis
                } catch (e: Exception) {
                    continue
                }
                // A file dated at or after that time gives diff < 1 and is forced to 7, so it is
                // deleted. Otherwise toDays truncates: 6 days 23 hours gives 6 and the file is
                // kept, while 7 days gives 7 and it is deleted.
                if (diff < 1) {
                    diff = 7
                } else diff = TimeUnit.MILLISECONDS.toDays(diff)
                if (diff > 6) {
                    // Удаление старых логов
                    try {
                        file.delete()
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Writes only the message, on the caller's thread rather than through mExecutor, and does
     * nothing until a println has opened the stream.
     */
    override fun printException(throwable: Throwable?) {
        if (throwable == null || mStream == null) return
        try {
            mStream!!.append(throwable.message).append('\n')
        } catch (ignored: Exception) {
        }
    }

    override fun println(level: Int, tag: String, message: String) {
        mExecutor.execute(Runnable {
            val now: DateTime = CorrectTime.get()
            val day: Int = now.dayOfYear().get()
            if (mDay != day) {
                // Если сменился день записи логов
                try {
                    // Очищаем старые логи
                    clear()
                } catch (ignored: Exception) {
                }
                val path = mPath + now.toString(dateFormatName) + LOG_EXT
                try {
                    mStream?.close()
                    // Append mode keeps earlier lines when the file for the same day is opened
                    // again; autoflush is on.
                    mStream = PrintStream(
                        FileOutputStream(path, true),
                        true,
                        StandardCharsets.UTF_8.name()
                    )
                    // mDay is set only after the file opens, so on failure this message is dropped
                    // and the next one tries again.
                    mDay = day
                } catch (e: Exception) {
                    return@Runnable
                }
            }
            // Line format: timestamp|level name from Log.LEVELS|message.
            if (mStream != null) {
                // Пишем в файл текущий лог
                mStream!!.append(now.toString(dateFormat)).append('|')
                    .append(Log.LEVELS.get(level)).append('|').append(message).append('\n')
            }
        })
    }

    companion object {
        /**
         * Расширение файла логов
         */
        private const val LOG_EXT = ".log"
    }
}
