// Stand-in for the host tracker: the integration's notification flags, stored on a user's profile.
package jetbrains.youtrack.integration.notifications

import jetbrains.youtrack.persistent.XdUserProfile
import kotlinx.dnq.xdBooleanProp

var XdUserProfile.isCCCNotificationsEnabled by xdBooleanProp()
var XdUserProfile.fixInBuildNotificationsEnabled by xdBooleanProp()
