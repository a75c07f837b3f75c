/*
 * Provides a singleton function object that sets any XdTeamcityChangeProcessor passed to it to the
 * ATTACH_AND_APPLY_COMMANDS processing option.
 */
package jetbrains.youtrack.integration.teamcity.refactoring

import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangeProcessor
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangesProcessingOption

internal object AttachAndApplyCommandsLambda : (XdTeamcityChangeProcessor) -> Unit {
    override fun invoke(it: XdTeamcityChangeProcessor) {
        // Changes the passed processor in place and returns nothing, so callers see the result
        // only on that processor.
        it.changesProcessingOption = XdTeamcityChangesProcessingOption.ATTACH_AND_APPLY_COMMANDS
    }
}
