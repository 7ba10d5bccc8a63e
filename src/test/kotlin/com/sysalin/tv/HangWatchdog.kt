package com.sysalin.tv

import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.PrintStream
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.schedule
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Surefire's test listener (pom.xml): a test still running after five minutes ends the test JVM,
 * naming the test and printing every thread's stack, so a hang fails the run well inside CI's time.
 */
class HangWatchdog : RunListener() {
    private val timer = Timer("hang-watchdog", true)
    @Volatile private var running: TimerTask? = null

    override fun testStarted(description: Description) {
        running = timer.schedule(LIMIT_MS) {
            // Straight to the JVM's standard error: surefire's own stream is not flushed by a halt.
            PrintStream(FileOutputStream(FileDescriptor.err), true).run {
                println("[hang] ${description.displayName} still running after ${LIMIT_MS / 1000} s")
                Thread.getAllStackTraces().forEach { (thread, stack) ->
                    println("\"${thread.name}\" ${thread.state}" + stack.joinToString("") { "\n\tat $it" })
                }
            }
            Runtime.getRuntime().halt(1)
        }
    }

    override fun testFinished(description: Description) {
        running?.cancel()
    }

    private companion object {
        const val LIMIT_MS = 300_000L
    }
}
