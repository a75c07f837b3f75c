// Stand-in for the host tracker: the user a request runs as, and a project's REST entity.
package jetbrains.charisma.persistent

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity

lateinit var xdLoggedInUser: XdUser

class Project : DatabaseEntity() {
    val xdEntity: XdProject by entityDelegate()
}
