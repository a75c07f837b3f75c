// Stand-in for the host tracker: a plug-in's part of a user's profile.
package jetbrains.charisma.persistence.user.profile

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.persistent.user.XdUser

interface SecuredUserProfile {
    val id: String
    val user: XdUser

    fun updateFrom(that: Entity)
}
