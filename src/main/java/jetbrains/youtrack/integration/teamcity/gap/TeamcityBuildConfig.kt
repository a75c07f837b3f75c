/*
 * A plain REST entity that carries a CI build configuration's id and name.
 */
package jetbrains.youtrack.integration.teamcity.gap

import jetbrains.gap.resource.Entity

class TeamcityBuildConfig(override val id: String?, val name: String?) : Entity()
