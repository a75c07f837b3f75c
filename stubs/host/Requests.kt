// Stand-in for the host tracker's request handling: runs a resource method as a request, with the
// asynchronous response and the request object that the host hands in, in a transaction as the host
// opens one for a request, and gives the answer.
package host

import jetbrains.youtrack.core.legacy.transactional
import org.glassfish.jersey.internal.MapPropertiesDelegate
import org.glassfish.jersey.server.ContainerRequest
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.container.TimeoutHandler
import javax.ws.rs.core.Response

fun request(call: (AsyncResponse, ContainerRequest) -> Unit): Any? {
    var answer: Any? = null
    val response = object : AsyncResponse {
        override fun resume(response: Any?) = true.also { answer = (response as? Response)?.entity ?: response }
        override fun resume(response: Throwable?) = throw response!!
        override fun cancel() = false
        override fun cancel(retryAfter: Int) = false
        override fun cancel(retryAfter: Date?) = false
        override fun isSuspended() = answer == null
        override fun isCancelled() = false
        override fun isDone() = answer != null
        override fun setTimeout(time: Long, unit: TimeUnit?) = false
        override fun setTimeoutHandler(handler: TimeoutHandler?) {}
        override fun register(callback: Class<*>?) = emptyList<Class<*>>()
        override fun register(callback: Class<*>?, vararg callbacks: Class<*>?) = emptyMap<Class<*>, Collection<Class<*>>>()
        override fun register(callback: Any?) = emptyList<Class<*>>()
        override fun register(callback: Any?, vararg callbacks: Any?) = emptyMap<Class<*>, Collection<Class<*>>>()
    }
    transactional { call(response, ContainerRequest(null, null, "POST", null, MapPropertiesDelegate(), null)) }
    return answer
}
