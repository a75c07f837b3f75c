/*
 * Reads the major and minor version attributes of the server element as integers, and both start
 * at 0.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "server")
@XmlAccessorType(XmlAccessType.FIELD)
class Server {
    @XmlAttribute
    var versionMajor: Int = 0

    @XmlAttribute
    var versionMinor: Int = 0
}
