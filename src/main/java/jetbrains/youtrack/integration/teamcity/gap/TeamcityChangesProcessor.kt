package jetbrains.youtrack.integration.teamcity.gap

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.wrap
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangeProcessor

/**
 * The REST view of a stored processor: its CI settings and its branch actions.
 */
class TeamcityChangesProcessor : DatabaseEntity() {
    @get:JsonIgnore
    val xdEntity: XdTeamcityChangeProcessor by entityDelegate()

    val teamcity: Teamcity get() = Teamcity(this)

    val defaultBranchActions: ActionGroup get() = wrap(ActionGroup::class.java, xdEntity.defaultBranchActions.entity)

    val featureBranchActions: ActionGroup? get() = xdEntity.featureBranchActions?.let { wrap(ActionGroup::class.java, it.entity) }

    /**
     * The processor's settings are the project's: they need UPDATE_PROJECT.
     */
    fun canAccess() = xdLoggedInUser.hasPermission(Permission.UPDATE_PROJECT)
}
