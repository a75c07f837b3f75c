package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "projects")
@XmlAccessorType(
    XmlAccessType.FIELD
)
class Projects {
    /**
     * One entry per project child element; null when the server has none.
     */
    @XmlElement(name = "project")
    var projects: List<Project>? = null
}
