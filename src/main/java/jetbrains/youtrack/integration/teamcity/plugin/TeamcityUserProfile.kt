/*
 * Presents a stored user profile entity as a resource with two notification flags, each backed by
 * a delegate that reads and writes the persistent profile. The user comes from the entity's "user"
 * link, or is the guest. updateFrom refuses guest updates and otherwise copies only the two flags
 * from the incoming entity.
 */
package jetbrains.youtrack.integration.teamcity.plugin

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.persistence.user.profile.SecuredUserProfile
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException

import kotlinx.dnq.toXd

class TeamcityUserProfile : DelegateProvider<TeamcityUserProfile>, SecuredUserProfile {
    /**
     * Kept out of JSON output, so only the id and flags represent the entity.
     */
    @get:JsonIgnore
    val profile: Entity?

    constructor(profile: Entity? = null) {
        this.profile = profile
    }

    /**
     * Each delegate receives this instance and so uses the entity passed to the constructor.
     */
    var fixInBuildNotificationsEnabled: Boolean by delegate { FixInBuildNotificationsEnabledDelegate(this) }
    var isCCCNotificationsEnabled: Boolean by delegate { CCCNotificationsEnabledDelegate(this) }

    /**
     * Requires a stored profile; with null, the !! throws.
     */
    override val id: String get() = profile!!.toIdString()

    // Falls back to the guest user when there is no stored profile or it has no linked user
    override val user: XdUser
        @JsonIgnore
        get() {
            return profile?.getLink("user")?.toXd<XdUser>() ?: security.guest
        }

    override fun updateFrom(that: jetbrains.gap.resource.Entity) {
        // The guest also stands for a null profile, so those updates are refused too.
        if (user == security.guest) {
            throw LocalizedBadRequestException("UserProfile.cant_update_immutable_profile")
        }
        this.apply(that, TeamcityUserProfile::isCCCNotificationsEnabled)
        this.apply(that, TeamcityUserProfile::fixInBuildNotificationsEnabled)
    }
}
