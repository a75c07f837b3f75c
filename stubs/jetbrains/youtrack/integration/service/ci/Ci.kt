// Stand-in for the host tracker's CI integration: a build to process, and giving it to the issues it names.
package jetbrains.youtrack.integration.service.ci

import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.exodus.entitystore.Store
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.integration.notifications.fixInBuildNotificationsEnabled
import jetbrains.youtrack.integration.persistence.XdVcsChangeProcessor
import jetbrains.youtrack.integration.persistence.ci.XdAbstractBranchAction
import jetbrains.youtrack.integration.service.VcsCommonService
import jetbrains.youtrack.persistent.XdUserProfile

enum class BuildStatus { SUCCESSFUL, FAILED }

data class BuildType(val id: String, val name: String?)

open class CommonBuildDTO {
    var id = 0L
    var number: String? = null
    var defaultBranch = false
    var branch: String? = null
    var start: Long? = null
    var status: BuildStatus? = null
    var relatedIssues: Set<String> = emptySet()
    var type: BuildType? = null

    fun extractIssuesIds(comment: String?): List<String> = ISSUE_ID.findAll(comment.orEmpty()).map { it.value }.toList()

    companion object {
        val ISSUE_ID = Regex("\\b[A-Za-z][A-Za-z0-9_]*-\\d+\\b")
    }
}

object buildsProvider {
    const val defaultBuildMappingQuery = "#Resolved"
    const val defaultRelatedIssuesQueryFilter = ""
}

interface BuildServerMappingDTO {
    fun getServerUrl(): String
    fun getProject(): XdProject
    fun getCommand(): String?
    fun getIntegrationName(): String?
}

abstract class BuildProcessingAdapter(val buildProcessor: XdVcsChangeProcessor) {
    abstract val action: XdAbstractBranchAction
    abstract val lastBuildDate: Long?

    abstract fun toNotificationDTO(): BuildServerMappingDTO

    abstract fun hasBuildTaxidermy(): Boolean
}

abstract class BuildsIntegrationService<D : CommonBuildDTO, A : BuildProcessingAdapter> {
    abstract val vcsCommonService: VcsCommonService

    abstract fun getIntegrationUser(): XdUser
    abstract fun postProcessBuild(build: XdBuild, adapter: A, dto: D)
    abstract fun startProcessingIssues(adapter: A, dto: D, query: String)
    abstract fun startProcessingRelatedIssues(adapter: A, dto: D)
    abstract fun hasMatchesBuild(build: XdField, existedBuilds: List<XdField>): Boolean

    /**
     * Gives the build to the issues its branch action names: its related issues that pass the filter,
     * and the issues matching the query. An issue that has a matching build already keeps that one.
     */
    fun D.apply(adapter: A) {
        val action = adapter.action
        val processor = adapter.buildProcessor
        val issues = LinkedHashSet<XdIssue>()
        if (action.processRelatedIssues) {
            startProcessingRelatedIssues(adapter, this)
            issues += XdIssue.search(processor.project, action.relatedIssuesQueryFilter).filter { it.idReadable in relatedIssues }
        }
        if (action.processMatchingIssues) {
            startProcessingIssues(adapter, this, action.query.orEmpty())
            issues += XdIssue.search(processor.project, action.query)
        }
        val user = getIntegrationUser()
        val fixed = issues.filter { issue ->
            val build = XdBuild.new { this.issue = issue; name = number }
            postProcessBuild(build, adapter, this)
            val existing = XdBuild.all().filter { it.issue == issue && it != build }
            (!hasMatchesBuild(build, existing)).also { if (!it) Store.remove(build.entity) }
        }
        fixed.forEach { processor.logInfo("${user.login} set build $number on ${it.idReadable}") }
        if (fixed.isNotEmpty() && !adapter.hasBuildTaxidermy()) {
            val mapping = adapter.toNotificationDTO()
            XdUserProfile.all().filter { it.fixInBuildNotificationsEnabled }.forEach {
                processor.logInfo("Notify ${it.user?.login}: ${fixed.joinToString { i -> i.idReadable }} fixed in build $number " +
                    "of ${mapping.getIntegrationName()} on ${mapping.getServerUrl()}")
            }
        }
    }
}
