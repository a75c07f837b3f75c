package jetbrains.youtrack.integration.teamcity.persistence

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * The host user that the integration acts as; made on first use.
 */
object XdTeamcityUser {
    const val LOGIN = "teamcity"

    fun get(): XdUser = XdUser.all().firstOrNull { it.login == LOGIN } ?: XdUser.new { login = LOGIN }
}
