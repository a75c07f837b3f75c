/*
 * Exposes the processor's last build as a REST entity whose id, number and assembled time are read
 * from the Teamcity view's stored properties each time they are asked for.
 */
package jetbrains.youtrack.integration.teamcity.gap

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity

/**
 * The processor's last build.
 */
class TeamcityBuild(@get:JsonIgnore val teamcity: Teamcity) : Entity() {
    override val id: String? get() = teamcity.prop<Long>("teamcityLastBuildId")?.toString()
    val number: String? get() = teamcity.prop("teamcityLastBuildNumber")
    val assembled: Long? get() = teamcity.prop("teamcityLastBuildAssembled")
}
