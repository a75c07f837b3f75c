/*
 * Persists one mapping from a TeamCity project and build configuration to a project, stored as the
 * "TeamcityBuildConfMapping" entity type. It also keeps a progress cursor: the last build's id,
 * number and start time and the highest change id seen. Creation through the companion's new links
 * two branch-action entities and sets the attach-and-apply option. It then calls reset before the
 * caller's init, so init can override any default. On each flush both branch actions are checked
 * against the project, and a changed build configuration id clears the cursor through reset.
 */
package jetbrains.youtrack.integration.teamcity.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.integration.persistence.XdNoUserReason
import jetbrains.youtrack.integration.persistence.XdVcsChangeProcessor
import jetbrains.youtrack.integration.persistence.ci.BuildProcessor
import jetbrains.youtrack.integration.service.ci.CommonBuildDTO
import jetbrains.youtrack.integration.service.ci.buildsProvider
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.util.hasChanges

@ApiJsDocIgnore
class XdTeamcityChangeProcessor(entity: Entity) : XdVcsChangeProcessor(entity), BuildProcessor {

    /**
     * Set to true by reset, together with the inherited taxidermy flag.
     */
    var buildTaxidermy by xdBooleanProp()

    var teamcityProjectId by xdRequiredStringProp()
    var teamcityProjectName by xdStringProp()

    var teamcityBuildTypeId by xdRequiredStringProp()
    var teamcityBuildTypeName by xdStringProp()

    /**
     * -1 means no build is recorded; setLastBuild writes it from the build DTO's id.
     */
    var teamcityLastBuildId by xdLongProp()
    var teamcityLastBuildNumber by xdStringProp()
    /**
     * Stays 0 when no build is recorded or the DTO has no start.
     */
    var teamcityLastBuildAssembled by xdLongProp()

    /**
     * reset sets this to -1; after that updateLastChangeId only ever raises it.
     */
    var teamcityLastChangeId by xdLongProp()

    /**
     * With cascade, deleting this processor also deletes its branch actions.
     */
    var defaultBranchActions by xdLink1(XdTeamcityBranchAction, onDelete = OnDeletePolicy.CASCADE)
    var featureBranchActions by xdLink0_1(XdTeamcityBranchAction, onDelete = OnDeletePolicy.CASCADE)

    var changesProcessingOption by xdLink1(XdTeamcityChangesProcessingOption)

    /**
     * For example, server url S with project P and build type B gives S followed by "[P:B]".
     */
    override val debugDestinationUrl: String get() = server.url + "[$teamcityProjectId:$teamcityBuildTypeId]"

    override val hasSensitiveChanges: Boolean
        get() {
            // Changing either TeamCity identifier counts as sensitive, on top of the inherited
            // checks.
            return super.hasSensitiveChanges ||
                    hasChanges(XdTeamcityChangeProcessor::teamcityProjectId) ||
                    hasChanges(XdTeamcityChangeProcessor::teamcityBuildTypeId)
        }

    override val NO_USER_REASON get() = XdNoUserReason.TEAMCITY_NO_USER
    override val MULTI_USER_REASON get() = XdNoUserReason.TEAMCITY_USER_IS_NOT_UNIQUE_BY_EMAIL
    override val NOT_COMMITER_USER_REASON get() = XdNoUserReason.VCS_NOT_IN_COMMITTERS_GROUP
    override val NO_EMAIL_REASON get() = XdNoUserReason.TEAMCITY_NO_EMAIL_FOR_THAT_USER

    override fun beforeFlush() {
        super.beforeFlush()

        defaultBranchActions.assertMatchesProject(project)
        // The feature-branch action is optional, hence the safe call.
        featureBranchActions?.assertMatchesProject(project)

        // A different build configuration means processing starts over
        if (hasChanges(XdTeamcityChangeProcessor::teamcityBuildTypeId)) {
            reset()
        }
    }

    fun reset() {
        teamcityLastChangeId = -1
        taxidermy = true
        buildTaxidermy = true
        // Passing a null DTO with the time update sets the id to -1, the number to null and the
        // start time to 0.
        setLastBuild(null, updateLastBuildTime = true)
    }

    /**
     * With updateLastBuildTime false the stored start time is kept, so only the id and number
     * move.
     */
    fun setLastBuild(buildDto: CommonBuildDTO?, updateLastBuildTime: Boolean = true) {
        teamcityLastBuildId = buildDto?.id ?: -1
        teamcityLastBuildNumber = buildDto?.number

        if (updateLastBuildTime) {
            teamcityLastBuildAssembled = buildDto?.start ?: 0
        }
    }

    fun updateLastChangeId(lastChangeId: String?) {
        if (lastChangeId == null) {
            return
        }

        // Taking the maximum keeps the cursor from moving back: stored 120 and input "100" leave
        // 120. A non-numeric string makes toLong throw.
        teamcityLastChangeId = Math.max(lastChangeId.toLong(), teamcityLastChangeId)
    }

    /**
     * Computes the same maximum as updateLastChangeId without storing it; a null input returns the
     * stored value.
     */
    fun getLastChangeId(lastChangeId: String?): Long {
        if (lastChangeId == null) {
            return teamcityLastChangeId
        }

        return Math.max(lastChangeId.toLong(), teamcityLastChangeId)
    }

    override val logPrefix: String get() = "TeamCity Integration [${project.shortName}<-$teamcityProjectName:$teamcityBuildTypeName($teamcityBuildTypeId)]: "

    companion object : XdNaturalEntityType<XdTeamcityChangeProcessor>("TeamcityBuildConfMapping", LegacyStoreContainer) {
        override fun new(init: XdTeamcityChangeProcessor.() -> Unit) = super.new {
            enabled = true

            val defaultBranchActions = XdTeamcityBranchAction.new().apply {
                buildProcessor = this@new
                processRelatedIssues = true
            }
            // The feature-branch action reuses this same default query.
            val defaultBuildMappingQuery = buildsProvider.defaultBuildMappingQuery
            defaultBranchActions.apply {
                query = defaultBuildMappingQuery
                relatedIssuesQueryFilter = buildsProvider.defaultRelatedIssuesQueryFilter
                processMatchingIssues = true
            }
            this.defaultBranchActions = defaultBranchActions

            val featureBranchActions = XdTeamcityBranchAction.new().apply {
                buildProcessor = this@new
                // By default, feature branches process neither related nor matching issues.
                processRelatedIssues = false
                query = defaultBuildMappingQuery
                relatedIssuesQueryFilter = buildsProvider.defaultRelatedIssuesQueryFilter
                processMatchingIssues = false
            }
            this.featureBranchActions = featureBranchActions

            changesProcessingOption = XdTeamcityChangesProcessingOption.ATTACH_AND_APPLY_COMMANDS
            // reset runs after the defaults so the cursor starts empty and both taxidermy flags
            // are on. init runs last, so its values win.
            reset()
            init()
        }
    }
}
