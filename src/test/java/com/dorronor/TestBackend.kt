/*
 * Runs a local MockWebServer for tests and records every request it receives. Tests register
 * bodies with answer(), then call start(), which sets a dispatcher that looks up each incoming
 * path. Requests are kept in order as path-and-body pairs, and bodiesOf() filters them by path.
 * Call stop() after each test. waitUntil lets asynchronous app code finish while a test waits on
 * it.
 */
package com.dorronor

import android.os.Looper
import com.dorronor.common.utils.Api
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A test HTTP server answering each path with the body given by answer(); Api.BASE_URL points at it.
 */
class TestBackend {
    private val server = MockWebServer()
    private val answers = ConcurrentHashMap<String, String>()
    val requests = CopyOnWriteArrayList<Pair<String, String>>()

    fun answer(path: String, body: String) {
        answers[path] = body
    }

    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The leading slash is removed so "/a/b" matches the key "a/b". Any query string
                // stays part of the key.
                val path = request.path.trimStart('/')
                // The body is recorded before the reply is built, so the request is kept even when
                // no answer is registered.
                requests.add(path to request.body.readUtf8())
                // An unregistered path still gets HTTP 200, with an error envelope whose error
                // field is "404".
                return MockResponse().setBody(answers[path] ?: """{"error":"404","message":"no answer"}""")
            }
        }
        server.start()
        // The server is started on the line above because its URL is only known once it is
        // running.
        Api.BASE_URL = server.url("/").toString()
    }

    fun stop() = server.shutdown()

    fun bodiesOf(path: String) = requests.filter { it.first == path }.map { it.second }

    companion object {
        /** Runs the main looper until [condition] holds, for at most 10 s. */
        fun waitUntil(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!condition()) {
                if (System.currentTimeMillis() > end) fail("condition not met in 10 s")
                // Idling the main looper runs callbacks that background threads have posted. The
                // sleep gives those threads time to work.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
    }
}
