// Stand-in for the host tracker's VCS integration: stored servers and change processors, the reasons
// a change has no user, and the build field's accessors.
package jetbrains.youtrack.integration.persistence

import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp
import mu.KotlinLogging

enum class XdNoUserReason {
    TEAMCITY_NO_USER_INFO_PROVIDED, TEAMCITY_NO_USER, TEAMCITY_ERROR_RETRIEVING_USER, TEAMCITY_NO_EMAIL_FOR_THAT_USER,
    TEAMCITY_NO_USER_IN_YOUTRACK_BY_EMAIL, TEAMCITY_USER_IS_NOT_UNIQUE_BY_EMAIL, INTEGRATION_NOT_AN_ASSIGNEE, VCS_NOT_IN_COMMITTERS_GROUP
}

abstract class XdVcsServer(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdVcsServer>("VcsServer", LegacyStoreContainer)

    var url by xdRequiredStringProp()
    var enabled by xdBooleanProp()

    abstract val integrationType: String

    abstract fun shouldResetClient(): Boolean
}

abstract class XdVcsChangeProcessor(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdVcsChangeProcessor>("VcsChangeProcessor", LegacyStoreContainer) {
        private val logger = KotlinLogging.logger {}
    }

    var server: XdVcsServer by xdLink1(XdVcsServer)
    var project: XdProject by xdLink1(XdProject)
    var enabled by xdBooleanProp()
    var taxidermy by xdBooleanProp()

    /** The processor's log, as the host shows it. */
    val log = mutableListOf<String>()

    open val hasSensitiveChanges: Boolean
        get() = hasChanges(XdVcsChangeProcessor::server) || hasChanges(XdVcsChangeProcessor::project)
    abstract val debugDestinationUrl: String
    open val logPrefix: String get() = ""

    abstract val NO_USER_REASON: XdNoUserReason
    abstract val MULTI_USER_REASON: XdNoUserReason
    abstract val NOT_COMMITER_USER_REASON: XdNoUserReason
    abstract val NO_EMAIL_REASON: XdNoUserReason

    fun logInfo(message: String) {
        log += logPrefix + message
        logger.info { logPrefix + message }
    }

    fun logException(e: Throwable, message: String, failSilently: Boolean, isNotify: Boolean) {
        log += "$logPrefix$message: ${e.message}"
        logger.warn(e) { logPrefix + message }
    }
}

fun XdBuild.getBuildTypeId() = buildTypeId
fun XdBuild.setBranch(value: String?) { branch = value }
fun XdBuild.setBuildId(value: String?) { buildId = value }
fun XdBuild.setBuildTypeId(value: String?) { buildTypeId = value }
fun XdBuild.setBuildTypeName(value: String?) { buildTypeName = value }
fun XdBuild.setServer(value: XdVcsServer?) { server = value }
