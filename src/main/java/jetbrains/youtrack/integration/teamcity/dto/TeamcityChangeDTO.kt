/*
 * Maps a TeamCity change into the common VCS change form and carries its numeric id onto the
 * stored XdVcsChange. The id is set both when a new entity is created and when an existing one is
 * updated. The no-argument constructor sets no fields and leaves mapping null.
 */
package jetbrains.youtrack.integration.teamcity.dto

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.integration.persistence.vcs.XdVcsChange
import jetbrains.youtrack.integration.service.UserResolution
import jetbrains.youtrack.integration.service.toDatetime
import jetbrains.youtrack.integration.service.vcs.CommonChangeDTO
import jetbrains.youtrack.integration.teamcity.client.Change
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangeProcessor

class TeamcityChangeDTO : CommonChangeDTO {

    private val mapping: XdTeamcityChangeProcessor?

    constructor() : super() {
        this.mapping = null
    }

    constructor(issue: XdIssue?, userResolution: UserResolution,
                change: Change, mapping: XdTeamcityChangeProcessor) : super(issue, mapping, userResolution) {
        this.mapping = mapping
        id = change.id.toString()
        date = change.date?.toDatetime()
        version = change.displayVersion
        // This counts the file entries in the change, or gives 0 when the file list is absent.
        files = change.fileChanges?.files?.size ?: 0
        // The literal "${revision}" text is replaced by the display version. For example, "Fix
        // ${revision}" with version "42" becomes "Fix 42". A null comment becomes an empty string.
        comment = change.comment?.replace("\${revision}", version ?: "") ?: ""
    }

    override fun createNewEntity(applyCommand: Boolean): XdVcsChange {
        val result = super.createNewEntity(applyCommand)
        // id holds the string form of change.id, so parsing it gives back the original number.
        result.setId(id.toLong())
        return result
    }

    /**
     * Nothing happens when this DTO has no id.
     */
    fun appendToExistingEntity(change: XdVcsChange) {
        id?.let {
            change.setId(it.toLong())
        }
    }
}
