/*
 * Unmarshals an issues element into a list of Issue objects, one per issue child; the field starts
 * as null.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "issues")
@XmlAccessorType(
    XmlAccessType.FIELD
)
class Issues {
    @XmlElement(name = "issue")
    var issues: List<Issue>? = null
}
