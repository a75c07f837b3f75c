package jetbrains.youtrack.integration.teamcity.gap

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.integration.teamcity.client.Project

/**
 * A CI project; under a [TeamcityRestDatabase] parent it also gives its build configurations.
 */
class TeamcityProject(
        override val id: String?,
        val name: String?,
        clientProject: Project?,
        @get:JsonIgnore val parent: Any?
) : Entity() {
    val buildConfigs: List<TeamcityBuildConfig>
        get() = (parent as? TeamcityRestDatabase)?.invoke()?.getBuildTypes(id!!)?.buildTypes.orEmpty().map {
            TeamcityBuildConfig(it.id, it.name)
        }
}
