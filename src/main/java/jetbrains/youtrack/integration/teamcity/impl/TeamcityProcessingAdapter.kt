/*
 * Adapts a TeamCity change processor and one set of branch actions to the generic build-processing
 * adapter; the last-build date, notification DTO and taxidermy flag all come from the processor.
 */
package jetbrains.youtrack.integration.teamcity.impl

import jetbrains.youtrack.integration.persistence.ci.XdAbstractBranchAction
import jetbrains.youtrack.integration.service.ci.BuildProcessingAdapter
import jetbrains.youtrack.integration.teamcity.dto.TeamcityMappingDTO
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangeProcessor

class TeamcityProcessingAdapter(
        val processor: XdTeamcityChangeProcessor,
        override val action: XdAbstractBranchAction
) : BuildProcessingAdapter(processor) {
    /**
     * For example, a stored value of 5000 yields 6000.
     */
    override val lastBuildDate: Long?
        get() = processor.teamcityLastBuildAssembled + 1000

    override fun toNotificationDTO() = TeamcityMappingDTO(processor)

    override fun hasBuildTaxidermy(): Boolean = processor.buildTaxidermy
}
