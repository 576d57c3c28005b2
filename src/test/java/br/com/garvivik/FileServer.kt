package br.com.garvivik

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Serves the given bodies by path on 127.0.0.1 at a free port; other paths answer 404. A body
 * is sent in two halves with pauseMillis between them, so a download can be caught midway.
 */
class FileServer(private val files: Map<String, ByteArray>, private val pauseMillis: Long = 0) : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val body = files[exchange.requestURI.path]
            try {
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1)
                } else {
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.write(body, 0, body.size / 2)
                    exchange.responseBody.flush()
                    Thread.sleep(pauseMillis)
                    exchange.responseBody.write(body, body.size / 2, body.size - body.size / 2)
                }
            } catch (ignored: Exception) {
                // The client went away midway.
            } finally {
                exchange.close()
            }
        }
        start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    override fun close() = server.stop(0)
}
