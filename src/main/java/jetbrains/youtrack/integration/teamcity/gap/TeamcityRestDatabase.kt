/*
 * Wraps a TeamCity REST client, lists non-archived projects as TeamcityProject entities, and acts
 * as a function returning the client.
 */
package jetbrains.youtrack.integration.teamcity.gap

import jetbrains.youtrack.integration.teamcity.client.TeamcityRestClient

class TeamcityRestDatabase(val rest: TeamcityRestClient) : () -> TeamcityRestClient {
    fun all() =
            rest.getProjectsList().filterNot {
                it.archived
            }.map {
                TeamcityProject(it.id, it.name, it, this)
            }.asSequence()

    override fun invoke() = rest
}
