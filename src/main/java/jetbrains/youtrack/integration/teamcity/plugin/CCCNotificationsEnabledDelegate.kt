/*
 * Exposes the user profile's CCC notification flag as a Boolean property of TeamcityUserProfile.
 * Reads and writes go to the persistent XdUserProfile wrapped from the owner's stored entity.
 */
package jetbrains.youtrack.integration.teamcity.plugin

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.youtrack.integration.notifications.isCCCNotificationsEnabled
import jetbrains.youtrack.persistent.XdUserProfile

import kotlinx.dnq.toXd

import kotlin.reflect.KProperty

class CCCNotificationsEnabledDelegate(private val owner: TeamcityUserProfile) : PropertyDelegate<TeamcityUserProfile, Boolean>() {

    override fun getValue(thisRef: TeamcityUserProfile, property: KProperty<*>): Boolean {
        // Without a stored profile the getter reports false.
        return owner.profile?.toXd<XdUserProfile>()?.isCCCNotificationsEnabled ?: false
    }

    override fun setValue(thisRef: TeamcityUserProfile, property: KProperty<*>, value: Boolean) {
        // Without a stored profile the write is dropped, and later reads stay false.
        owner.profile?.toXd<XdUserProfile>()?.isCCCNotificationsEnabled = value
    }
}
