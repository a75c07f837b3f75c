/*
 * Unmarshals a builds element, collecting each build child into the list as a full Build object;
 * the field starts as null.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "builds")
@XmlAccessorType(
    XmlAccessType.FIELD
)
class Builds {
    @XmlElement(name = "build")
    var builds: List<Build>? = null
}
