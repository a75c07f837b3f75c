/*
 * Fixes the pull-action contract to the TeamCity pipeline context type.
 */
package jetbrains.youtrack.integration.teamcity.impl

import jetbrains.youtrack.integration.service.pulling.PullAction

interface TeamcityPullAction : PullAction<TeamcityPipelineContext>
