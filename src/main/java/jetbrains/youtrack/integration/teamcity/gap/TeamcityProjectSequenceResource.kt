/*
 * Serves one CI server's projects as a sequence, asking the database again whenever all is read.
 */
package jetbrains.youtrack.integration.teamcity.gap

import jetbrains.gap.resource.components.SequenceGetter

/**
 * The projects of one CI server.
 */
class TeamcityProjectSequenceResource(private val database: TeamcityRestDatabase) : SequenceGetter<TeamcityProject> {
    override val all: Sequence<TeamcityProject> get() = database.all()
}
