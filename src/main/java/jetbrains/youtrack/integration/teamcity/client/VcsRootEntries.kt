/*
 * Binds a vcs-roots-entries element and collects each vcs-root-entry child into a list of
 * VcsRootEntry.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "vcs-roots-entries")
@XmlAccessorType(XmlAccessType.FIELD)
class VcsRootEntries {
    @XmlElement(name = "vcs-root-entry")
    var vcsRootAssignments: List<VcsRootEntry>? = null
}
