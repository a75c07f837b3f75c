// Stand-in for the host tracker: permissions and the guest user.
package jetbrains.youtrack.core.security

import jetbrains.youtrack.core.persistent.user.XdUser

enum class Permission { ADMIN_UPDATE_APP, ADMIN_READ_APP, UPDATE_PROJECT }

object security {
    lateinit var guest: XdUser
}
