/*
 * Binds a project element; id and name are lateinit and throw if read while unset, description
 * falls back to an empty string and archived to false.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "project")
@XmlAccessorType(
    XmlAccessType.FIELD
)
class Project {
    @XmlAttribute
    lateinit var id: String

    @XmlAttribute
    lateinit var name: String

    @XmlAttribute
    var description: String = ""

    @XmlAttribute
    var archived: Boolean = false

    @XmlAttribute
    var parentProjectId: String? = null

    /**
     * A nested project element unmarshals as another Project, so parents chain as deep as the XML
     * nests them.
     */
    @XmlElement
    var parentProject: Project? = null
}
