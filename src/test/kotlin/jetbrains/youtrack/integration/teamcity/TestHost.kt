package jetbrains.youtrack.integration.teamcity

import ci.CiServer
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangeProcessor
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityServer
import java.io.File

/**
 * The host's part, as the example does it: users, a project with issues, the CI server stand-in.
 */
object TestHost {
    /**
     * No port is given, so CiServer binds port 0 and the system picks a free one; url reads it
     * back.
     */
    val ci = CiServer(File("stubs/ci-server.xml")).start()
    /**
     * transactional returns the block's last value, so admin is the user holding every Permission.
     */
    val admin = transactional {
        security.guest = XdUser.new { login = "guest" }
        XdUser.new { login = "alice"; email = "alice@example.com" }
        XdUser.new { login = "admin"; permissions += Permission.values() }
    }

    fun loginAs(vararg permissions: Permission) {
        // Every call with permissions creates a new user holding exactly those, so no permission
        // carries over between calls.
        xdLoggedInUser = if (permissions.isEmpty()) admin else transactional { XdUser.new { this.permissions += permissions } }
    }

    /** A project SHOP with issues SHOP-1 to SHOP-4, all resolved but SHOP-3. */
    fun project(): XdProject = transactional {
        XdProject.new { shortName = "SHOP"; name = "Shop" }.also { shop ->
            (1..4).forEach { XdIssue.new { project = shop; numberInProject = it; summary = "Issue $it"; resolved = it != 3 } }
        }
    }

    fun server(password: String = "secret"): XdTeamcityServer =
        transactional { XdTeamcityServer.new { url = ci.url; login = "admin"; this.password = password } }

    /**
     * The defaults create a new project and a new server on every call.
     */
    fun processor(project: XdProject = project(), server: XdTeamcityServer = server()): XdTeamcityChangeProcessor = transactional {
        XdTeamcityChangeProcessor.new {
            this.server = server; this.project = project; teamcityProjectId = "Shop_Web"; teamcityBuildTypeId = "Shop_Web_Build"
        }
    }
}
