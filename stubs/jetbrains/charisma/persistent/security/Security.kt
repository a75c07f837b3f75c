// Stand-in for the host tracker: refuses a request that lacks access.
package jetbrains.charisma.persistent.security

import javax.ws.rs.ForbiddenException

fun assertAccess(granted: Boolean) {
    if (!granted) throw ForbiddenException()
}
