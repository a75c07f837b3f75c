/*
 * A singleton resource for a server-access check that holds the TeamCity server and an optional
 * error message. canAccess returns true unless overridden.
 */
package jetbrains.youtrack.integration.teamcity.gap

import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class TeamCityServerTest : SingletonEntity() {

    var server: TeamcityServer by delegate()
    var errorMessage: String? by string()

    open fun canAccess() = true
}
