// Stand-in for the host tracker's VCS integration services: users of changes, logging and messages.
package jetbrains.youtrack.integration.service

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.integration.persistence.XdNoUserReason
import jetbrains.youtrack.integration.persistence.XdVcsChangeProcessor
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

class UserResolution(val user: XdUser?, val name: String, val reason: XdNoUserReason?, email: String?)

/** The CI server's time, yyyyMMdd'T'HHmmssZ, as epoch milliseconds. */
fun String.toDatetime(): Long = OffsetDateTime.parse(this, DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmssZ")).toInstant().toEpochMilli()

open class VcsCommonService {
    fun logException(processor: XdVcsChangeProcessor, e: Throwable, message: String, failSilently: Boolean, isNotify: Boolean) =
        processor.logException(e, message, failSilently, isNotify)
}

val vcsCommonService = VcsCommonService()

fun XdVcsChangeProcessor.setProgressMessage(message: String?) = entity.setProperty("progressMessage", message)

fun XdVcsChangeProcessor.setStateMessage(message: String?) = entity.setProperty("stateMessage", message)

class VcsUserResolutionService {
    /** The host user with [email], or the reason there is none. */
    fun resolveUser(processor: XdVcsChangeProcessor, name: String, email: String, noUser: XdNoUserReason,
                    notUnique: XdNoUserReason, notAssignee: XdNoUserReason): UserResolution {
        val users = XdUser.all().filter { it.email.equals(email, ignoreCase = true) }
        return when (users.size) {
            1 -> UserResolution(users.single(), name, null, email)
            0 -> UserResolution(null, name, noUser, email)
            else -> UserResolution(null, name, notUnique, email)
        }
    }
}

val vcsUserResolutionService = VcsUserResolutionService()
