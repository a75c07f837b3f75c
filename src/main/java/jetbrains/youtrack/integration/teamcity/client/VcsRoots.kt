/*
 * Binds a vcs-roots element into a list of light VcsRootRef references, each holding only a name
 * and href.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "vcs-roots")
@XmlAccessorType(XmlAccessType.FIELD)
class VcsRoots {
    @XmlElement(name = "vcs-root")
    var vcsRoots: List<VcsRoot.VcsRootRef>? = null
}
