/*
 * Fetches the single change that matches the build type and commit hash, instead of all changes
 * since the last id. It stores that change on the context as its commit rather than sending it to
 * the changes service.
 */
package jetbrains.youtrack.integration.teamcity.impl

import jetbrains.youtrack.integration.service.vcs.VcsChangesService
import jetbrains.youtrack.integration.teamcity.client.Change

class TeamcityPullSingleChangeAction(
    vcsChangesService: VcsChangesService,
    private val hash: String
) : TeamcityPullChangesAction(vcsChangesService) {

    override fun teamcityChanges(context: TeamcityPipelineContext): List<Change>? =
        with(context) {
            restClient.getChange(data.buildTypeId, hash)
        }?.let { listOf(it) }

    /**
     * Holds null when the change was not found.
     */
    override fun process(context: TeamcityPipelineContext) = with(context) {
        commit = changes.firstOrNull()
    }
}
