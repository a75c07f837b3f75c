/*
 * Creates the TeamCity pull actions for changes: project sync, one change by hash, and the general
 * changes pull, passing the shared VcsChangesService where needed.
 */
package jetbrains.youtrack.integration.teamcity.impl

import jetbrains.youtrack.integration.service.vcs.VcsChangesService
import org.springframework.stereotype.Service

@Service
class TeamcityChangesService(
        private val vcsChangesService: VcsChangesService
) {
    fun newSyncProjectAction(): TeamcityPullAction = TeamcitySyncProjectAction()

    fun newSingleChangeAction(hash: String): TeamcityPullAction = TeamcityPullSingleChangeAction(vcsChangesService, hash)

    fun newAction(): TeamcityPullAction = TeamcityPullChangesAction(vcsChangesService)
}
