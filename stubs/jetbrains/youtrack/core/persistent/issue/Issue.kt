// Stand-in for the host tracker: projects and their issues, with the plain search the builds use.
package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

class XdProject(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProject>("Project", LegacyStoreContainer)

    var shortName by xdRequiredStringProp()
    var name by xdRequiredStringProp()
}

class XdIssue(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdIssue>("Issue", LegacyStoreContainer) {
        /** Issues of [project] matching [query]: "#Resolved", "#Unresolved", or words of the summary. */
        fun search(project: XdProject, query: String?) = all().filter { issue ->
            issue.project == project && query.orEmpty().split(' ').filter { it.isNotBlank() }.all {
                // This stub understands only #Resolved, #Unresolved and summary words, all
                // required; the host tracker's query language also takes field conditions,
                // operators and other keywords.
                when (it) {
                    "#Resolved" -> issue.resolved
                    "#Unresolved" -> !issue.resolved
                    else -> issue.summary.orEmpty().contains(it, ignoreCase = true)
                }
            }
        }
    }

    var project by xdLink1(XdProject)
    var numberInProject by xdIntProp()
    var summary by xdStringProp()
    var resolved by xdBooleanProp()

    val idReadable get() = "${project.shortName}-$numberInProject"
}
