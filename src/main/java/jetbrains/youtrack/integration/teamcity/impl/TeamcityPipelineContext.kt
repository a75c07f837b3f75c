/*
 * Carries the TeamCity change processor and REST client through a pull pipeline; commit starts
 * null and is mutable so that later steps can set it.
 */
package jetbrains.youtrack.integration.teamcity.impl

import jetbrains.youtrack.integration.service.pulling.PipelinePullingContext
import jetbrains.youtrack.integration.teamcity.client.TeamcityRestClient
import jetbrains.youtrack.integration.teamcity.dto.TeamcityChangeDTO
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangeProcessor

class TeamcityPipelineContext(
        override val processor: XdTeamcityChangeProcessor,
        val restClient: TeamcityRestClient,
        var commit: TeamcityChangeDTO? = null
) : PipelinePullingContext(processor)
