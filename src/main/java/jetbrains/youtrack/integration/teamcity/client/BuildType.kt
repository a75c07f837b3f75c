/*
 * Binds a buildType element through JAXB fields; id and name are lateinit and throw if read while
 * their attributes are absent, while description, project and the vcs-root element stay null.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "buildType")
@XmlAccessorType(
    XmlAccessType.FIELD
)
class BuildType {
    @XmlAttribute
    lateinit var id: String

    @XmlAttribute
    lateinit var name: String

    @XmlAttribute
    var description: String? = null

    @XmlElement
    var project: Project? = null

    @XmlElement(name = "vcs-root")
    var vcsRootEntries: VcsRootEntries? = null
}
