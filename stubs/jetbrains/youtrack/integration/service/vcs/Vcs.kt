// Stand-in for the host tracker's VCS integration: a change to attach, and attaching changes to issues.
package jetbrains.youtrack.integration.service.vcs

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.integration.persistence.XdVcsChangeProcessor
import jetbrains.youtrack.integration.persistence.vcs.XdVcsChange
import jetbrains.youtrack.integration.service.UserResolution
import jetbrains.youtrack.integration.service.ci.CommonBuildDTO

open class CommonChangeDTO() {
    var issue: XdIssue? = null
    private var processor: XdVcsChangeProcessor? = null
    private var userResolution: UserResolution? = null
    lateinit var id: String
    var date: Long? = null
    var version: String? = null
    var files = 0
    var comment = ""

    constructor(issue: XdIssue?, processor: XdVcsChangeProcessor, userResolution: UserResolution) : this() {
        this.issue = issue
        this.processor = processor
        this.userResolution = userResolution
    }

    open fun createNewEntity(applyCommand: Boolean): XdVcsChange = XdVcsChange.new {
        issue = this@CommonChangeDTO.issue
        processor = this@CommonChangeDTO.processor
        version = this@CommonChangeDTO.version
        date = this@CommonChangeDTO.date ?: 0
        files = this@CommonChangeDTO.files
        comment = this@CommonChangeDTO.comment
        user = userResolution?.user
        userName = userResolution?.name
        noUserReason = userResolution?.reason?.name
    }
}

class VcsChangesService {
    /** Attaches each change to the issues of the processor's project that its comment names, once. */
    fun processChanges(processor: XdVcsChangeProcessor, changes: Sequence<CommonChangeDTO>) {
        for (change in changes) {
            for (issueId in CommonBuildDTO.ISSUE_ID.findAll(change.comment).map { it.value }.distinct()) {
                val issue = XdIssue.all().firstOrNull { it.project == processor.project && it.idReadable == issueId } ?: continue
                if (XdVcsChange.all().any { it.issue == issue && it.processor == processor && it.changeId.toString() == change.id }) continue
                change.issue = issue
                change.createNewEntity(false)
                processor.logInfo("Change ${change.version} attached to $issueId")
            }
        }
    }
}
